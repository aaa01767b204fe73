/*
 * Shows a CardsContainerModel as inflated card views, one for each holder. It records the holders
 * of the cards it adds, so they can be looked up by id.
 */
package co.galvania.android.core.componentsv2.container.cardscontainer

import android.content.Context
import android.util.AttributeSet

import co.selrania.android.spencer.core.R
import co.galvania.android.core.extensions.asCoreActivity
import co.galvania.android.core.view.CoreItemView

import com.obravia.android.spencer.core.data.card.view.DbCard
import com.obravia.android.spencer.core.data.card.view.SpencerCardView

class CardsContainerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CoreItemView<CardsContainerModel>(context, attrs, defStyleAttr) {
    private val cardsList = mutableListOf<CardsContainerHolder>()
    val cards: List<CardsContainerHolder> get() = cardsList

    override fun bind(model: CardsContainerModel, position: Int) {
        super.bind(model, position)
        // The previous model's cards are dropped first, so a rebound view holds only this
        // model's cards, both as views and in cardsList.
        removeAllViews()
        cardsList.clear()
        model.cardsList.forEach { appendCard(context, it) }
    }

    /**
     * A card is added only when an activity is found and the inflated layout is a SpencerCardView.
     * Otherwise it is skipped and left out of cardsList, so cards can end up shorter than the
     * model's list.
     */
    fun appendCard(context: Context, cardHolder: CardsContainerHolder) {
        context.asCoreActivity()?.layoutInflater?.inflate(R.layout.card_cell, null).run {
            (this as? SpencerCardView<DbCard<*>>)?.apply {
                bind(cardHolder.card as DbCard<*>, 0)
                this@CardsContainerView.addView(this)
                cardsList.add(cardHolder)
            }
        }
    }

    /**
     * Returns the first holder whose id matches, or null; holders that share an id, such as the
     * default "0", are never reached after the first.
     */
    fun getCard(id: String) = cards.firstOrNull { it.id == id }
}
