/*
 * Holds the avatars, title and right-icon style a page header binds; the avatar count picks which
 * avatar layout appears.
 */
package co.galvania.android.core.components.list.header.pageheader

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.list.avatar.twoline.AvatarTwoLineModel
import co.galvania.android.core.view.ImageView.ImageViewStyle

data class PageHeaderAvatarModel(
    val avatars: List<AvatarTwoLineModel>,
    val title: String,
    val iconRightStyle: ImageViewStyle
) : ComponentModel()
