/*
 * Holds the image URLs for the mosaic cell, in slot order.
 */
package co.galvania.android.core.components.card.cell

import co.galvania.android.core.components.ComponentModel

data class CardCellMosaicModel(val images: List<String>) : ComponentModel()
