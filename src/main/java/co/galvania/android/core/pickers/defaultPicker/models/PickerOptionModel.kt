/*
 * Base for picker options: an id, text as a string resource or plain string, an optional icon, and
 * a click handler receiving the option.
 */
package co.galvania.android.core.pickers.defaultPicker.models

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

abstract class PickerOptionModel(val id: String = "") {
    @get:StringRes abstract val textResource: Int?
    abstract val textString: String?
    @get:DrawableRes abstract var icon: Int?
    abstract var onClick: (PickerOptionModel) -> Unit
}
