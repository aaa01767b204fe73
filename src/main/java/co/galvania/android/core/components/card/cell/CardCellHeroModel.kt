/*
 * Carries a hero cell's image source and optional fixed aspect ratio, and sets its background
 * color to neutral_2 on creation.
 */
package co.galvania.android.core.components.card.cell

import co.selrania.android.spencer.core.R
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.view.ImageView.ImageViewSource

data class CardCellHeroModel @JvmOverloads constructor(
    val imageViewSource: ImageViewSource,
    val fixedAspectRatio: Float? = null
) : ComponentModel() {
    init {
        backgroundColor = R.color.neutral_2
    }
}
