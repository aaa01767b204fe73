/*
 * Immutable data for the avatar list cell: a required title, an optional description, avatar,
 * right icon and label, and an inset flag; the view hides the description, avatar and label when
 * they are null.
 */
package co.galvania.android.core.componentsv2.listcell.extended.avatar

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.list.avatar.model.AvatarBaseModel
import co.galvania.android.core.components.list.labels.LabelModel
import co.galvania.android.core.view.ImageView.ImageViewSource

data class ListCellExtendedAvatarModel(
    val title: String,
    val description: String? = null,
    val avatar: AvatarBaseModel? = null,
    val iconRight: ImageViewSource? = null,
    val label: LabelModel? = null,
    val useInset: Boolean = false
) : ComponentModel()
