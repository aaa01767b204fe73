/*
 * Holds the data for a default search result cell; the avatar and description may be null, and the
 * cell then leaves them hidden.
 */
package co.galvania.android.core.componentsv2.listcell.search

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.list.avatar.model.AvatarBaseModel
import co.galvania.android.core.view.ImageView.ImageViewStyle

data class ListCellSearchDefaultModel(
    val avatarBaseModel: AvatarBaseModel?,
    val title: String,
    val description: String?,
    val iconRight: ImageViewStyle
) : ComponentModel()
