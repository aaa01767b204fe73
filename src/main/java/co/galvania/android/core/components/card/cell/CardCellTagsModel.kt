/*
 * Holds the list of tag models a card cell shows.
 */
package co.galvania.android.core.components.card.cell

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.tag.TagModel

data class CardCellTagsModel(val tags: List<TagModel>): ComponentModel()
