/*
 * Data for a sub-header row with a title and an optional right-side image source.
 */
package co.galvania.android.core.components.list.header.subheader

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.view.ImageView.ImageViewSource

class SubHeaderIconRight(
    val title: CharSequence,
    val image: ImageViewSource?
) : ComponentModel()
