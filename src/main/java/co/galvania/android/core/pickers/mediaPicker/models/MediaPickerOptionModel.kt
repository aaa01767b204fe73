/*
 * Describes one media picker option, linking its text or icon, click handler and optional
 * permission to a MediaPickerOption source.
 */
package co.galvania.android.core.pickers.mediaPicker.models

import co.galvania.android.core.pickers.defaultPicker.models.PickerOptionModel
import co.galvania.android.core.pickers.mediaPicker.MediaPickerOption

/**
 * When optionId is not given it takes textString, and it is passed on to the PickerOptionModel
 * constructor.
 */
data class MediaPickerOptionModel @JvmOverloads constructor(
    override val textResource: Int? = null,
    override var icon: Int? = null,
    override var onClick: (PickerOptionModel) -> Unit = {},
    val mediaPickerOption: MediaPickerOption,
    override val textString: String? = null,
    val requiredPermissionId: String? = null,
    val optionId: String = textString ?: "",
) : PickerOptionModel(optionId)
