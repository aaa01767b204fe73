package co.galvania.android.core.components.list.toplabel

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.list.avatar.model.AvatarBaseModel
import co.galvania.android.core.view.ImageView.ImageViewSource

/**
 * A small label over a text, with an optional avatar before them and an icon after.
 */
class TopLabelAvatarModel(
    val avatar: AvatarBaseModel?,
    val label: String,
    val text: String,
    val iconRight: ImageViewSource?
) : ComponentModel()
