/*
 * Holds the immutable values that AbsenceDayDetailListitemView.bind reads for one row; a null
 * label hides the label view, and clickable toggles the right icon.
 */
package co.galvania.android.absence.calendar.listitem

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.list.labels.LabelModel
import co.galvania.android.core.view.ImageView.ImageViewStyle

data class AbsenceDayDetailModel(
        val imgLeftStyle: ImageViewStyle?,
        val imageVisiblityWhenNull: Int,
        val title: String,
        val subTitle: String,
        val label: LabelModel?,
        val clickable: Boolean
) : ComponentModel()
