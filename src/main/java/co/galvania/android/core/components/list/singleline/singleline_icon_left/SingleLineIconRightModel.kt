package co.galvania.android.core.components.list.singleline.singleline_icon_left

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.list.singleline.SingleLineTextStyle

/**
 * One line of text before an icon tinted [iconColor].
 */
class SingleLineIconRightModel(
    @DrawableRes val icon: Int,
    @ColorRes val iconColor: Int,
    val text: CharSequence,
    val textStyle: SingleLineTextStyle
) : ComponentModel()
