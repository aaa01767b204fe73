/*
 * Turns incoming stream activity models into feed cards, which go to a feed service injected
 * through Koin. A today model needs the shift day fetched from its href on a background coroutine,
 * and it adds a card only when that fetch yields a value. A swap request model builds its card
 * directly from its own fields.
 */
package co.galvania.android.shiftnext.api

import co.galvania.android.core.api.ApiUtils
import co.galvania.android.core.feed.FeedService
import co.galvania.android.core.getstream.models.CoreStreamActivityModel
import co.galvania.android.shiftnext.api.models.ShiftDayModel
import co.galvania.android.shiftnext.api.models.SwapRequestState
import co.galvania.android.shiftnext.cards.swaprequest.ShiftSwapRequestCard
import co.galvania.android.shiftnext.cards.swaprequest.ShiftSwapRequestCardConfig
import co.galvania.android.shiftnext.cards.swaprequest.ShiftSwapRequestStreamsModel
import co.galvania.android.shiftnext.cards.today.ShiftTodayCard
import co.galvania.android.shiftnext.cards.today.ShiftTodayCardConfig
import co.galvania.android.shiftnext.cards.today.ShiftTodayStreamsModel

import io.reactivex.Observable

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

import org.joda.time.DateTime

import org.koin.core.KoinComponent
import org.koin.core.inject

class ShiftNextService(
    private val shiftNextNetworkInterface: ShiftNextNetworkInterface
) : KoinComponent {

    private val feedService: FeedService by inject()

    /**
     * The request runs to completion inside the async block because of the blocking subscribe.
     * Each emitted value overwrites returnValue, so the last one wins. Any error ends the stream
     * empty and leaves the result null.
     */
    private fun getShiftDayAsync(href: String): Deferred<ShiftDayModel?> =
        GlobalScope.async {
            var returnValue: ShiftDayModel? = null

            // Errors are swallowed; the result stays null when the request fails
            ApiUtils.addApiLogic(
                shiftNextNetworkInterface.getShiftDetailsByUrl(href),
                ShiftNextNetworkInterface.API_NAME_GET_SHIFT_DAY
            ).map {
                returnValue = it
            }.onErrorResumeNext(io.reactivex.functions.Function {
                Observable.empty<Unit>()
            }).blockingSubscribe({}, {}, {})

            returnValue
        }

    /**
     * Only the two model types below are handled. Any other subtype matches no branch, so nothing
     * is added.
     */
    suspend fun <firedModel : CoreStreamActivityModel> handleStreamsIO(model: firedModel): Unit =
        withContext(Dispatchers.IO) {
            when (model) {
                is ShiftTodayStreamsModel -> withContext(Dispatchers.IO) {
                    // A null fetch result ends this branch at once, so no card is created for a
                    // failed request.
                    val shiftDayModel =
                        getShiftDayAsync(model.href).await() ?: return@withContext null

                    val card = ShiftTodayCard(
                        ShiftTodayCardConfig(shiftDayModel)
                    )

                    return@withContext feedService.addCardAsync(card)
                }
                is ShiftSwapRequestStreamsModel -> {
                    val config =
                        ShiftSwapRequestCardConfig(
                            model.shiftDayId,
                            model.from,
                            model.to,
                            model.state.let {
                                // Only an exact match with the approved state string gives
                                // APPROVED. Every other value, including an unknown one, becomes
                                // DECLINED.
                                if (it == SwapRequestState.APPROVED.state) SwapRequestState.APPROVED
                                else SwapRequestState.DECLINED
                            },
                            DateTime(model.time)
                        )

                    feedService.addCard(ShiftSwapRequestCard(config))
                }
            }
        }
}
