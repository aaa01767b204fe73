/*
 * Data for a summary card: rows listed in the collection's iteration order, optional label text
 * and an optional right-hand icon source.
 */
package co.galvania.android.core.componentsv2.listcell.summary.card

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.componentsv2.listcell.summary.item.ListCellSummaryItemModel
import co.galvania.android.core.view.ImageView.ImageViewSource

data class ListCellSummaryModel(val items: Collection<ListCellSummaryItemModel>,
                                val label: String?=null,
                                val iconRight: ImageViewSource? =null) : ComponentModel()
