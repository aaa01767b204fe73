/*
 * Holds one text field's state: text that the bound view overwrites on each edit, a hint, an
 * optional change callback, the input type and optional IME options.
 */
package co.galvania.android.core.components.text

import android.text.InputType
import co.galvania.android.core.components.ComponentModel

class TextInputLayoutModel(var text: String, val hint: String,
                           val textUpdatedListener: ((TextInputLayoutModel) -> Unit)? = null,
                           val inputType: Int = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_CAP_SENTENCES,
                           val imeOptions: Int? = null
) : ComponentModel()
