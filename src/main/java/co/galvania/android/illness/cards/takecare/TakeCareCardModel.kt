/*
 * A stream activity model for the take-care card; filling it from extras ignores the extras and
 * only flags the instance as priority.
 */
package co.galvania.android.illness.cards.takecare

import co.galvania.android.core.getstream.models.CoreStreamActivityModel

class TakeCareCardModel : CoreStreamActivityModel() {

    override val internalCardType: String = "illness_take_care"

    override fun <ModelInstance : CoreStreamActivityModel> addFromExtras(extrasData: Map<String, Any?>, model: ModelInstance): ModelInstance {
        model.priority = true

        return model
    }
}
