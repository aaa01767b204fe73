package co.galvania.android.core.componentsv2.listcell.basic

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.view.ImageView.ImageViewSource

/**
 * A title with an optional icon before it.
 */
data class ListCellBasicModel(
    val title: String,
    val image: ImageViewSource? = null
) : ComponentModel()
