package co.galvania.android.emergencies.card

import android.content.Context
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.componentsv2.listcell.basic.ListCellBasicModel
import co.galvania.android.core.extensions.asCoreActivity
import com.obravia.android.spencer.core.data.card.SpencerTemplateCard
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import org.koin.core.inject

class EmergencyCard : SpencerTemplateCard<EmergencyCardConfig> {

    companion object {
        /**
         * Type key that both config constructors pass to the base card. Keep it stable across
         * releases.
         */
        const val CARD_TYPE = "card_emergency"
    }

    private val routeManager: RouteManager by inject()
    private val spencerUriBuilder: SpencerUriBuilder by inject()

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
     * Only navigates when the context resolves to a core activity. Otherwise the click is ignored.
     */
    fun contentCardClick(context: Context, model: EmergencyCardConfig, position: Int) {
        // The injected builder is reused, so clear() must run first to drop any earlier path and
        // params. For example, id 42 builds module_emergency/detail with id=42.
        context.asCoreActivity()?.let { coreActivity ->
            spencerUriBuilder
                .clear()
                .setPath("module_emergency/detail")
                .setParam("id", model.emergency.id.toString())
            routeManager.navigate(
                coreActivity,
                spencerUriBuilder.build()
            )
        }


    }
}
