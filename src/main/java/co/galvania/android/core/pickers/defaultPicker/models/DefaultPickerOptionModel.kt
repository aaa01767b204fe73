/*
 * Concrete picker option with every field defaulted, so callers pass only what they need; optionId
 * becomes the base class id.
 */
package co.galvania.android.core.pickers.defaultPicker.models

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class DefaultPickerOptionModel(
    val optionId: String = "",
    @StringRes override val textResource: Int? = null,
    override val textString: String? = null,
    @DrawableRes override var icon: Int? = null,
    override var onClick: (PickerOptionModel) -> Unit = {}) : PickerOptionModel(optionId)
