/*
 * Builds summary-row models only through the factory functions, since the constructor is private.
 * The normal and completed variants differ only in title text appearance (R.style.heading_4 versus
 * R.style.text_m), and each leaves the left icon null unless one is given.
 */
package co.galvania.android.core.componentsv2.listcell.summary.item

import co.selrania.android.spencer.core.R
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.view.ImageView.ImageViewSource

class ListCellSummaryItemModel private constructor(
    val title: String,
    val iconLeft: ImageViewSource?,
    val textStyle: Int
) : ComponentModel() {
    companion object {
        fun normal(title: String) = normal(title, null)
        fun normal(title: String, iconLeft: ImageViewSource?) =
            ListCellSummaryItemModel(title, iconLeft, R.style.heading_4)

        fun completed(title: String) = completed(title, null)
        fun completed(title: String, iconLeft: ImageViewSource?) =
            ListCellSummaryItemModel(title, iconLeft, R.style.text_m)
    }
}
