/*
 * Stream activity model for the "illness_summary" card type, holding a link taken from the
 * activity's extras map.
 */
package co.galvania.android.illness.cards.getwellsoon

import co.galvania.android.core.getstream.models.CoreStreamActivityModel

data class GetWellSoonStreamsModel(var illnessPeriodLink: String = "") :
    CoreStreamActivityModel() {
    override val internalCardType = "illness_summary"

    override fun <ModelInstance : CoreStreamActivityModel> addFromExtras(
        extrasData: Map<String, Any?>,
        model: ModelInstance
    ): ModelInstance {
        // A missing "href" key gives the text "null"; the field is set on this instance, not on
        // the returned model.
        illnessPeriodLink = extrasData["href"].toString()
        return model
    }
}
