/*
 * Fetches the user's emergencies and mirrors them as feed cards. sync requests the list, fetches
 * each entry's detail through its href, and waits for all of them with toList. It then reconciles
 * the feed, adding cards for new emergencies and removing cards whose emergency is gone. Because
 * flatMap merges the detail requests, the resulting order may differ from the API's, and a single
 * failed request fails the whole sync before the feed is touched.
 */
package co.galvania.android.emergencies

import android.content.Context
import co.galvania.android.core.api.ApiUtils
import co.galvania.android.core.feed.FeedService
import co.galvania.android.emergencies.api.IEmergencyService
import co.galvania.android.emergencies.card.EmergencyCard
import co.galvania.android.emergencies.card.EmergencyCardConfig
import co.galvania.android.emergencies.model.Emergency
import io.reactivex.Observable
import io.reactivex.Single

class EmergencyService(val context: Context,  private val feedService: FeedService, private val iEmergencyService: IEmergencyService) {

    fun sync(): Single<Boolean> {
        return getEmergencies().toList()
            .map {
                // This runs only after every detail has arrived, so an empty list here removes all
                // existing emergency cards.
                handleReceivedEmergencies(it)
            }.map { true }
    }

    private fun getEmergencies(): Observable<Emergency> {
        return ApiUtils.addApiLogic(iEmergencyService.getEmergencies("get_user_emergencies"), "get_user_emergencies")
            .flatMap { Observable.fromIterable(it.data) }
            .flatMap { getEmergencyDetail(it.href) }
    }

    private fun getEmergencyDetail(href: String): Observable<Emergency> =
        ApiUtils.addApiLogic(iEmergencyService.getEmergencyDetail("get_emergency_detail", href), "get_emergency_detail").map { Emergency(id = it.id, title = it.title, content = it.content, publishedAt = it.published_at)  }

    /**
     * Uses the same mapping as getEmergencyDetail, but looks the emergency up by id instead of by
     * href.
     */
    fun getEmergencyDetailById(id: String): Observable<Emergency> =
        ApiUtils.addApiLogic(iEmergencyService.getEmergencyDetailById("get_emergency_detail", id), "get_emergency_detail").map { Emergency(id = it.id, title = it.title, content = it.content, publishedAt = it.published_at)  }

    private fun handleReceivedEmergencies(emergencies: List<Emergency>) {
        val oldCards = feedService.getAllCards(EmergencyCard::class.java, "card_emergency")
        emergencies.map { emergency ->
            val card = EmergencyCard(
                EmergencyCardConfig(emergency)
            )
            card.creationDate = emergency.publishedAt.millis
            // Whether an existing card matches depends on EmergencyCard's equality. Matching cards
            // are left untouched and are not added a second time.
            if (!oldCards.contains(card)) {
                feedService.addCard(card)
            }
            true
        }

        // Remove cards whose emergency is no longer returned by the API
        oldCards.forEach { card ->
            if (emergencies.find { emergency -> emergency == card.getParsedConfig()?.emergency } == null) {
                // A card whose config does not parse yields null, matches no emergency, and is
                // also removed.
                feedService.removeCard(card)
            }
        }
    }

}
