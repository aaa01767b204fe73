/*
 * Stream card model for the "illness_welcome_back" card type that copies the extras entry "href"
 * into illnessPeriodLink and returns the given model unchanged.
 */
package co.galvania.android.illness.cards.welcomeback

import co.galvania.android.core.getstream.models.CoreStreamActivityModel

data class WelcomeBackStreamsModel(var illnessPeriodLink: String = "") : CoreStreamActivityModel() {
    override val internalCardType: String = "illness_welcome_back"
    override fun <ModelInstance : CoreStreamActivityModel> addFromExtras(extrasData: Map<String, Any?>, model: ModelInstance): ModelInstance {
        illnessPeriodLink = extrasData["href"].toString()
        return model
    }
}
