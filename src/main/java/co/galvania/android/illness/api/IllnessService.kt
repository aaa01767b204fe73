/*
 * Turns stream activity models into feed cards and fetches any extra data a card needs first.
 * handleStreamsIO moves to the IO dispatcher and branches on the model's runtime type. Manager and
 * illness-period cards first await getSpencerUserAsync or getIllnessPeriodAsync. These block a
 * GlobalScope coroutine on an Rx call and yield null on error, and a null result means no card is
 * added. Take-care cards are added directly, and other activity models are ignored.
 */
package co.galvania.android.illness.api

import co.galvania.android.core.api.ApiUtils
import co.galvania.android.core.api.data.HrefLink
import co.galvania.android.core.feed.FeedService
import co.galvania.android.core.getstream.models.CoreStreamActivityModel
import co.galvania.android.illness.api.models.IllnessPeriodModel
import co.galvania.android.illness.cards.getwellsoon.GetWellSoonCard
import co.galvania.android.illness.cards.getwellsoon.GetWellSoonCardConfig
import co.galvania.android.illness.cards.getwellsoon.GetWellSoonStreamsModel
import co.galvania.android.illness.cards.managercard.ManagerCard
import co.galvania.android.illness.cards.managercard.ManagerCardModel
import co.galvania.android.illness.cards.takecare.TakeCareCard
import co.galvania.android.illness.cards.takecare.TakeCareCardModel
import co.galvania.android.illness.cards.welcomeback.WelcomeBackCard
import co.galvania.android.illness.cards.welcomeback.WelcomeBackCardConfig
import co.galvania.android.illness.cards.welcomeback.WelcomeBackStreamsModel
import com.obravia.android.spencer.core.user.UserProvider
import com.obravia.android.spencer.core.user.data.SpencerUser
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import org.koin.core.KoinComponent
import org.koin.core.inject

class IllnessService(private val illnessNetworkInterface: IllnessNetworkInterface) : KoinComponent {

    val feedService: FeedService by inject()
    private val userProvider: UserProvider by inject()

    /**
     * The map lambda stores each emitted value, so the last emission wins. Errors are swallowed by
     * resuming with an empty stream, so a failed request, or one that emits nothing, gives null.
     * blockingSubscribe holds the coroutine's thread until the stream ends, which is why model can
     * be read right afterwards.
     */
    fun getIllnessPeriodAsync(href: String): Deferred<IllnessPeriodModel?> = GlobalScope.async {
        var model: IllnessPeriodModel? = null
        ApiUtils.addApiLogic(
                illnessNetworkInterface.getIllnessPeriod(href),
                "get_illness_period")
                .map {
                    model = it
                }
                .onErrorResumeNext(Function<Throwable, ObservableSource<Unit>> { Observable.empty() })
                .blockingSubscribe({}, {}, {})

        return@async model
    }

    fun getSpencerUserAsync(href: HrefLink?): Deferred<SpencerUser?> = GlobalScope.async {
        var user: SpencerUser? = null

        // A null link skips the request entirely and gives a null user.
        if (href == null) return@async null

        ApiUtils.addApiLogic(userProvider.getUserInfoForAbsoluteUrl(href.href))
                .map { user = it }
                .onErrorResumeNext(Function<Throwable, ObservableSource<Unit>> { Observable.empty() })
                .blockingSubscribe({}, {}, {})

        return@async user
    }

    suspend fun <firedModel : CoreStreamActivityModel> handleStreamsIO(model: firedModel) = withContext(Dispatchers.IO) {

        when (model) {
            is ManagerCardModel -> withContext(Dispatchers.IO) {
                // The Elvis return leaves only this inner withContext block, so handleStreamsIO
                // yields null and no card is added. The user is set on the model before the card
                // is built from it.
                val user = getSpencerUserAsync(model.userHref).await() ?: return@withContext null

                model.user = user

                val card = ManagerCard(model)
                feedService.addCardAsync(card)
            }
            is TakeCareCardModel -> {
                val card = TakeCareCard(model)
                feedService.addCardAsync(card)
            }
            is WelcomeBackStreamsModel -> withContext(Dispatchers.IO) {
                // When the illness period cannot be loaded, the block returns null and no
                // welcome-back card is added. The model's time is wrapped in a DateTime for the
                // card config.
                val illnessPeriod = getIllnessPeriodAsync(model.illnessPeriodLink).await() ?: return@withContext null

                val card = WelcomeBackCard(WelcomeBackCardConfig(illnessPeriod, DateTime(model.time)))
                feedService.addCardAsync(card)
            }
            is GetWellSoonStreamsModel -> withContext(Dispatchers.IO) {
                val illnessPeriod = getIllnessPeriodAsync(model.illnessPeriodLink).await() ?: return@withContext null

                val card = GetWellSoonCard(GetWellSoonCardConfig(illnessPeriod, DateTime(model.time)))
                feedService.addCardAsync(card)
            }
            is CoreStreamActivityModel -> {
                return@withContext
            }
        }
    }

}
