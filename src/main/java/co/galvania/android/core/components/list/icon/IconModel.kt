/*
 * Carries an icon's image source with integer padding and margin values as a list component model.
 */
package co.galvania.android.core.components.list.icon

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.view.ImageView.ImageViewSource

class IconModel(
    val image: ImageViewSource,
    val padding: Int,
    val margin: Int
) : ComponentModel()
