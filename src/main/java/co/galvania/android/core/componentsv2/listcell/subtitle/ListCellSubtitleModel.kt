/*
 * Data for a titled list cell with an optional tappable label and its (View, Int) click handler.
 */
package co.galvania.android.core.componentsv2.listcell.subtitle

import android.view.View

import co.galvania.android.core.components.ComponentModel

data class ListCellSubtitleModel(val title: String,
                                 val label: String? = null,
                                 val labelOnClick: ((View, Int) -> Unit)? = null): ComponentModel()
