/*
 * Holds the data for a search result cell showing an article: an optional left image, a title, a
 * description and a styled right icon.
 */
package co.galvania.android.core.componentsv2.listcell.search

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.view.ImageView.ImageViewSource
import co.galvania.android.core.view.ImageView.ImageViewStyle

data class ListCellSearchArticleModel(
    val imgLeft: ImageViewSource?,
    val title: String,
    val description: String,
    val iconRight: ImageViewStyle
) : ComponentModel()
