/*
 * Holds the data for a two-line avatar row with a label: only title is required, while avatar,
 * subTitle, iconRightStyle and label may be null.
 */
package co.galvania.android.core.components.list.avatar.twoline

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.list.avatar.model.AvatarBaseModel
import co.galvania.android.core.components.list.labels.LabelModel
import co.galvania.android.core.view.ImageView.ImageViewStyle

data class AvatarTwoLineLabelModel(
    val avatar: AvatarBaseModel?,
    val title: CharSequence,
    val subTitle: CharSequence?,
    val iconRightStyle: ImageViewStyle?,
    val label: LabelModel? = null
) : ComponentModel()
