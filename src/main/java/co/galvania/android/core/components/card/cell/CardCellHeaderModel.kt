package co.galvania.android.core.components.card.cell

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.view.ImageView.ImageViewStyle

/**
 * Title top, with icon <br>
 * Description bottom, with icon <br>
 * Title icon, description and description icon can be null.
 */
data class CardCellHeaderModel(
	val title: String,
	val titleIcon: ImageViewStyle? = null,
	val description: String? = null,
	val descriptionIcon: ImageViewStyle? = null
) : ComponentModel()
