/*
 * DbCard base for cards that build their UI as component models: subclasses produce them in
 * createCardComponents and may supply their own ComponentResolver. The view field holds the
 * attached view between onViewAttached and onViewDetached and is null otherwise.
 */
package com.obravia.android.spencer.core.data.card

import android.content.Context

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.ComponentResolver
import co.galvania.android.core.components.card.cell.CellCardView

import com.obravia.android.spencer.core.data.card.view.DbCard
import com.obravia.android.spencer.core.data.card.view.SpencerCardView

import org.koin.core.KoinComponent

abstract class SpencerTemplateCard<cardConfig> : DbCard<cardConfig>, KoinComponent {
    var view: SpencerCardView<*>? = null

    constructor() : super() {

    }

    constructor(type: String?, config: String?) : super(type, config)

    constructor(type: String?, config: cardConfig) : super(type, config)

    open fun provideComponentResolver(): ComponentResolver {
        return ComponentResolver()
    }

    open fun onViewAttached(view: CellCardView<*>) {
        // The attached view must be a SpencerCardView; any other CellCardView makes this cast
        // throw ClassCastException.
        this.view = view as SpencerCardView<*>
    }

    open fun onViewDetached(view: CellCardView<*>) {
        this.view = null
    }

    abstract fun createCardComponents(context: Context, model: cardConfig, position: Int) : List<ComponentModel>
}
