/*
 * Holds, in order, the cards that a CardsContainerView shows; the list is empty by default.
 */
package co.galvania.android.core.componentsv2.container.cardscontainer

import co.galvania.android.core.components.ComponentModel

data class CardsContainerModel(
    val cardsList: List<CardsContainerHolder> = emptyList()
) : ComponentModel()
