/*
 * Carries the left and right strings, an optional text style shared by both texts, and nullable
 * styles for the left and right images of SingleLineDetailIconsListItemView.
 */
package co.galvania.android.core.components.list.singleline.detail

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.list.singleline.SingleLineTextStyle
import co.galvania.android.core.view.ImageView.ImageViewStyle

data class SingleLineDetailIconsModel(
    val leftText: CharSequence,
    val rightText: CharSequence,
    val textStyle: SingleLineTextStyle? = null,
    val imageLeft: ImageViewStyle?,
    val imageRight: ImageViewStyle?
) : ComponentModel()
