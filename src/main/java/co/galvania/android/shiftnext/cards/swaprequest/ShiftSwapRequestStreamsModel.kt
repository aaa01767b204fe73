/*
 * Stream activity model for swap requests. Its four string fields start empty and are overwritten
 * by addFromExtras from an extras map, and the state stays as raw text rather than a
 * SwapRequestState.
 */
package co.galvania.android.shiftnext.cards.swaprequest

import co.galvania.android.core.getstream.models.CoreStreamActivityModel

data class ShiftSwapRequestStreamsModel(
    var shiftDayId: String = "",
    var from: String = "",
    var to: String = "",
    var state: String = ""
) : CoreStreamActivityModel() {

    override val internalCardType = "shift_swap_detail"

    // Fills this model's fields from the extras; missing keys become "null"
    override fun <ModelInstance : CoreStreamActivityModel> addFromExtras(
        extrasData: Map<String, Any?>,
        model: ModelInstance
    ): ModelInstance {
        // Non-string values keep their toString form, so a numeric id 42 becomes "42".
        shiftDayId = extrasData["shift_day_id"].toString()
        from = extrasData["from_date"].toString()
        to = extrasData["to_date"].toString()
        state = extrasData["swap_state"].toString()
        return model
    }
}
