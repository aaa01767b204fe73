package co.galvania.android.core.components.list.singleline.icons

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.list.singleline.SingleLineTextStyle
import co.galvania.android.core.view.ImageView.ImageViewSource

/**
 * One line of text between two optional icons.
 */
class SingleLineIconsModel(
    val text: CharSequence,
    val textStyle: SingleLineTextStyle,
    val iconLeft: ImageViewSource?,
    val iconRight: ImageViewSource?
) : ComponentModel()
