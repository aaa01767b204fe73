/*
 * Title cell data: the title and icon are resource ids, and labelOnClick receives the cell view
 * and its position.
 */
package co.galvania.android.core.componentsv2.listcell.title

import android.view.View

import co.galvania.android.core.components.ComponentModel

data class ListCellTitleModel(
    val title: Int,
    val icon: Int? = null,
    val label: String? = null,
    val labelOnClick: ((View, Int) -> Unit)? = null
) :
    ComponentModel()
