/*
 * Renders a template card as a vertical list of component views. On bind it gets component models
 * from the card, turns each into a view through the card's resolver, and adds and binds them in
 * order inside lst_items. Stateful cards get a callback that reruns the same bind, and content
 * cards get a click action. Window attach and detach go to the bound model, and visibility changes
 * go to an optional listener.
 */
package co.galvania.android.core.components.card.cell

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import co.selrania.android.kotlin.onClick
import co.selrania.android.spencer.core.R
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.componentsv2.customcards.statefulcard.StatefulCard
import co.galvania.android.core.utils.ScreenVisiblity

import com.obravia.android.spencer.core.data.card.ContentCard
import com.obravia.android.spencer.core.data.card.SpencerTemplateCard
import com.obravia.android.spencer.core.data.card.view.SpencerCardView

class CellCardView<T> : SpencerCardView<SpencerTemplateCard<T>> {

    /**
     * Set only during a bind whose card has a parsedConfig, so reading it before such a bind
     * throws UninitializedPropertyAccessException.
     */
    lateinit var components: List<ComponentModel>
    var appearChangedListener: ((ScreenVisiblity) -> Unit)? = null

    constructor(context: Context?): super(context)

    constructor (context: Context?, attrs: AttributeSet?): super(context, attrs)

    constructor (context: Context?, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)

    override fun bind(model: SpencerTemplateCard<T>, position: Int) {
        super.bind(model, position)

        (model as? StatefulCard<*>)?.rebuildCallback = {
            bind(model, position)
        }

        // When parsedConfig is null, the card keeps its earlier children and click handler.
        model.parsedConfig?.let { parsedConfig ->
            val resolver = model.provideComponentResolver()
            findViewById<LinearLayout>(R.id.lst_items).removeAllViewsInLayout()

            val ctx = context
            components = model.createCardComponents(ctx, parsedConfig, position)

            // Components for which the resolver returns no view are dropped. Each remaining view
            // is added first and then bound with its own model.
            components.mapNotNull { component ->
                resolver.createViewFromModel(context, component, findViewById<LinearLayout>(R.id.lst_items))?.let { component to it }
            }
                .forEach { pair ->
                    findViewById<LinearLayout>(R.id.lst_items).addView(pair.second)
                    resolver.resolveViewTypeAndBind(pair.second, pair.first)
                }

            if (model is ContentCard<*>) {
                this.onClick {
                    (model as ContentCard<T>).contentCardClick(context, parsedConfig, position)
                }
            } else {
                this.onClick { }
            }
        }
    }

    override fun onAppearChanged(visiblity: ScreenVisiblity) {
        super.onAppearChanged(visiblity)
        appearChangedListener?.invoke(visiblity)
    }

    /**
     * bindedModel is cast without a check, so the view must be bound before it is attached to a
     * window.
     */
    override fun onAttachedToWindow() {
        (bindedModel as SpencerTemplateCard<T>).onViewAttached(this)
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        (bindedModel as SpencerTemplateCard<T>).onViewDetached(this)
        super.onDetachedFromWindow()
    }

}
