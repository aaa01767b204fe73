/*
 * SpencerTemplateCard variant whose subclasses must also handle a click for a given card config
 * and list position.
 */
package com.obravia.android.spencer.core.data.card

import android.content.Context

abstract class ContentCard<cardConfig> : SpencerTemplateCard<cardConfig> {
    constructor() {

    }
    constructor(type: String?, config: String?) : super(type, config)
    constructor(type: String?, config: cardConfig) : super(type, config)

    abstract fun contentCardClick(context: Context,model: cardConfig,position: Int)
}
