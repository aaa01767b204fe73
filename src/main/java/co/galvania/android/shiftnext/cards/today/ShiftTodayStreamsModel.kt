/*
 * Stream activity model for the shift_day_detail card type; reading its extras stores the href and
 * flags the model as priority.
 */
package co.galvania.android.shiftnext.cards.today

import co.galvania.android.core.getstream.models.CoreStreamActivityModel

data class ShiftTodayStreamsModel(var href: String = ""): CoreStreamActivityModel() {

    override val internalCardType = "shift_day_detail"

    override fun <ModelInstance : CoreStreamActivityModel> addFromExtras(extrasData: Map<String, Any?>, model: ModelInstance): ModelInstance {
        // A missing or null href extra becomes the text "null" here.
        this.href = extrasData["href"].toString()

        model.apply {
            priority = true
        }

        return model
    }
}
