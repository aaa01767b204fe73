package co.galvania.android.core.components.list.singleline.singleline_icon_left

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.list.singleline.SingleLineTextStyle
import co.galvania.android.core.view.ImageView.ImageViewSource

/**
 * One line of text after an icon.
 */
class SingleLineIconLeftModel(
    val icon: ImageViewSource,
    val text: String,
    val textStyle: SingleLineTextStyle
) : ComponentModel()
