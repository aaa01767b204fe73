/*
 * Model for one search list row: an avatar, a title, an optional subtitle, and action icons, each
 * with an optional handler that receives the clicked view.
 */
package co.galvania.android.core.search.view

import android.view.View
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.list.avatar.model.AvatarBaseModel
import co.galvania.android.core.view.ImageView.ImageViewSource

class SearchListCell(
    val avatarModel: AvatarBaseModel,
    val title: String,
    val subtitle: String?,
    val buttons: List<Pair<ImageViewSource, ((View) -> Boolean)?>>
) : ComponentModel()
