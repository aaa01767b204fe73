/*
 * Gives cards a base implementation of StyleableCardInterface with inert defaults. Styling does
 * nothing, no components are produced, and every background is null except the normal one. The
 * constructors pass straight through to SpencerTemplateCard.
 */
package co.galvania.android.core.componentsv2.customcards.stylelablecards

import android.content.Context

import co.selrania.android.spencer.core.R
import co.galvania.android.core.components.ComponentModel

import com.obravia.android.spencer.core.data.card.SpencerTemplateCard

open class StyleableCard<CardConfig>: SpencerTemplateCard<CardConfig>, StyleableCardInterface<CardConfig> {
    override fun updateStyle() {}

    /**
     * Ignores the name, null included, and always answers the Default feature.
     */
    override fun parseStyleFeature(name: String?): StyleFeature? {
        return DefaultStyleFeature.Default
    }

    /**
     * Returns an empty list, so the card renders no components unless a subclass overrides this.
     */
    override fun createCardComponents(context: Context, model: CardConfig, position: Int): List<ComponentModel> {
        return listOf<ComponentModel>()
    }

    override val backgroundDone: Int? = null

    override val listenStyleInFeed = false

    override val backgroundExpired: Int? = null

    override val backgroundError: Int? = null

    override val backgroundWarning: Int? = null

    override val backgroundCompleted: Int? = null

    override val backgroundExternal: Int? = null

    /**
     * This is the only background given a value; every other action state yields null here.
     */
    override val backgroundNormal = R.color.neutral_6

    constructor(): super()
    constructor(type: String?, config: String?): super(type, config)
    constructor(type: String?, config: CardConfig): super(type, config)
}
