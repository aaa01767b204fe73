/*
 * Pairs a card with an id for lookup; the one-argument constructor uses the id "0".
 */
package co.galvania.android.core.componentsv2.container.cardscontainer

import com.obravia.android.spencer.core.data.card.SpencerTemplateCard

data class CardsContainerHolder(val id: String, val card: SpencerTemplateCard<*>) {
    constructor(card: SpencerTemplateCard<*>) : this("0", card)
}
