/*
 * Data for a single-line list row: an optional avatar, the text content, and the styles for the
 * right-hand icon and the text. Equality and copy come from the data class.
 */
package co.galvania.android.core.components.list.avatar.singleline

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.list.avatar.model.AvatarBaseModel
import co.galvania.android.core.components.list.singleline.SingleLineTextStyle
import co.galvania.android.core.view.ImageView.ImageViewStyle

data class AvatarSingleLineIconRightModel(
    val avatar: AvatarBaseModel?,
    val content: CharSequence,
    val iconRightStyle: ImageViewStyle,
    val textStyle: SingleLineTextStyle
) : ComponentModel()
