package co.galvania.android.core.componentsv2.listcell.extended.normal

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.list.labels.LabelModel
import co.galvania.android.core.view.ImageView.ImageViewSource

/**
 * Global Presentation Model for ListCellExtendedView
 */
data class ListCellExtendedModel(
    val title: CharSequence,
    val description: String? = null,
    val iconLeft: ImageViewSource? = null,
    val iconRight: ImageViewSource? = null,
    val label: LabelModel? = null,
    val useInset: Boolean = false,
    val ellipsizeDescription: Boolean = false,
    val verticalMargin: Int? = null
) : ComponentModel()
