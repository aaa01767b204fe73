package co.galvania.android.emergencies.card

import android.content.Context
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.componentsv2.listcell.basic.ListCellBasicModel
import co.galvania.android.core.extensions.asCoreActivity
import co.galvania.android.core.app.GenericAnalyticsEntryPoint
import co.galvania.android.emergencies.EmergencyDetailActivity
import com.obravia.android.spencer.core.data.card.ContentCard

class EmergencyCard : ContentCard<EmergencyCardConfig> {

    companion object {
        /**
         * Type key that both config constructors pass to the base card. Keep it stable across
         * releases.
         */
        const val CARD_TYPE = "card_emergency"
    }

    constructor(config: EmergencyCardConfig) : super(
        CARD_TYPE,
        config
    ) {
        //the card's creation date is the emergency's publish date
        creationDate = config.emergency.publishedAt.millis
    }

    //default constructor
    constructor() : super()

    //constructor with config for the card
    constructor(config: String) : super(CARD_TYPE, config)

    override fun createCardComponents(
        context: Context,
        model: EmergencyCardConfig,
        position: Int
    ): List<ComponentModel> {
        return listOf(
            ListCellBasicModel(
                model.emergency.title
            )
        )
    }


    /**
     * Opens the emergency's detail screen with the card's own copy of it. Only opens when the
     * context resolves to a core activity. Otherwise the click is ignored.
     */
    override fun contentCardClick(context: Context, model: EmergencyCardConfig, position: Int) {
        context.asCoreActivity()?.let { coreActivity ->
            coreActivity.startActivity(
                EmergencyDetailActivity.create(coreActivity, model.emergency, GenericAnalyticsEntryPoint.CARD, CARD_TYPE)
            )
        }


    }
}
