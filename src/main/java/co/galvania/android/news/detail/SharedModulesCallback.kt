/*
 * Marks a loaded stateful card as completed when a shared module reports a result, then refreshes
 * its row. The map needs both "result" and "id" keys, and "id" must parse to an Int key of
 * activity.loadedCards; otherwise nothing happens.
 */
package co.galvania.android.news.detail

import co.galvania.android.core.componentsv2.customcards.statefulcard.ComponentStateEnum
import co.galvania.android.core.componentsv2.customcards.statefulcard.StatefulCard

internal class SharedModulesCallback(
    private val activity: NewsDetailActivity
) : (Map<String, Any>) -> Unit {

    override fun invoke(map: Map<String, Any>) {
        val data = if (map.containsKey("result")
            && map.containsKey("id")
            && activity.loadedCards.containsKey(map["id"].toString().toInt())
        ) {
            map
        } else null

        data?.let {
            val card = activity.loadedCards[map["id"]]
            if (card is StatefulCard) {
                activity.runOnUiThread {
                    card.setState(ComponentStateEnum.COMPLETED)
                    // The row position is the id's index among the loadedCards keys plus 2, so the
                    // third key (index 2) refreshes position 4.
                    activity.adapter.notifyItemChanged(
                        activity.loadedCards.keys.indexOf(map["id"].toString().toInt()) + 2
                    )
                }
            }
        }
    }
}
