package co.galvania.android.core.componentsv2.contentheader.modal

import co.galvania.android.core.components.ComponentModel

/**
 * Model for {@link ContentHeaderModalView}.
 *
 * The model is needed to display the title of a modal screen and the description is optional.
 *
 * @param title: Title to display in the modal.
 * @param description: Description to display in the modal below the title.
 */
data class ContentHeaderModalModel(
    val title: String,
    val description: String? = null
) : ComponentModel()
