package co.galvania.android.core.components.list.twoline.normal

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.view.ImageView.ImageViewSource

/**
 * A title over a subtitle, with optional icons on either side.
 */
class TwoLineListitemModel(
    val title: CharSequence,
    val subtitle: CharSequence?,
    val icon: ImageViewSource? = null,
    val iconRight: ImageViewSource? = null
) : ComponentModel()
