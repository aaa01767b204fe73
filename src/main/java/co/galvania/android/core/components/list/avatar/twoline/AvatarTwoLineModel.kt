/*
 * Holds the data for a two-line avatar row. It has the same fields as AvatarTwoLineLabelModel plus
 * alternativePadding, a dp value that AvatarTwoLineView applies to all four sides when it is not
 * null.
 */
package co.galvania.android.core.components.list.avatar.twoline

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.list.avatar.model.AvatarBaseModel
import co.galvania.android.core.components.list.labels.LabelModel
import co.galvania.android.core.view.ImageView.ImageViewStyle

data class AvatarTwoLineModel(
    val avatar: AvatarBaseModel?,
    val title: CharSequence,
    val subTitle: CharSequence?,
    val iconRightStyle: ImageViewStyle?,
    val label: LabelModel? = null,
    val alternativePadding: Float? = null
) : ComponentModel()
