/*
 * Turns trigger-invocation stream activities into feed cards: each model must be unexpired and
 * match a user category, then its invocation is fetched by URL and a card built from it is added
 * via the injected FeedService.
 */
package co.galvania.android.extensionframework.api

import co.galvania.android.core.api.ApiUtils
import co.galvania.android.core.feed.FeedService
import co.galvania.android.core.getstream.models.CoreStreamActivityModel
import co.galvania.android.extensionframework.api.models.TriggerInvocationModel
import co.galvania.android.extensionframework.cards.triggerinvocation.TriggerInvocationCard
import co.galvania.android.extensionframework.cards.triggerinvocation.TriggerInvocationCardConfig
import co.galvania.android.extensionframework.cards.triggerinvocation.TriggerInvocationStreamsModel
import co.galvania.android.myday.api.MyDayCategoriesSyncService

import io.reactivex.Observable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

import org.joda.time.DateTime
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Service for the ExtensionFramework API
 */
class ExtensionFrameworkService(private val networkInterface: ExtensionFrameworkNetworkInterface) : KoinComponent {

    private val myDayCategoriesSyncService: MyDayCategoriesSyncService by inject()
    private val feedService: FeedService by inject()

    /**
     * Delegates entirely to the MyDay category sync.
     */
    fun sync(): Observable<Boolean> {
        return myDayCategoriesSyncService.sync()
    }

    /**
     * Any request error is swallowed by onErrorResumeNext, so the Deferred yields null both on
     * failure and on an empty stream.
     */
    fun getTriggerInvocationAsync(href: String) = GlobalScope.async {
        // Written from the map callback; stays null if the stream errors or emits nothing.
        var ref: TriggerInvocationModel? = null
        // blocks until the request completes so that ref is filled in before it is returned
        ApiUtils.addApiLogic(
                networkInterface.getTriggerInvocationByUrl(href),
                ExtensionFrameworkNetworkInterface.API_NAME_GET_TRIGGER_INVOCATION)
                .map {
                    ref = it
                }
                .onErrorResumeNext { error: Throwable ->
                    Observable.empty<Unit>()
                }
                .blockingSubscribe({}, {}, {})
        ref
    }

    /**
     * Only TriggerInvocationStreamsModel is handled; any other model type returns without effect.
     */
    suspend fun <firedModel : CoreStreamActivityModel> handleStreamsIO(model: firedModel): Unit = withContext(Dispatchers.IO) {
        when (model) {
            is TriggerInvocationStreamsModel -> withContext(Dispatchers.IO) {
                //check if the model is expired
                val showTrigger = model.ttl?.let { DateTime.now().isBefore(DateTime(it)) } ?: true
                // Example: a ttl one hour in the past makes isBefore false, so no card is made; a
                // null ttl always shows.
                if (!showTrigger)
                    return@withContext

                //check if user has at least one matching category
                val categories = model.categories
                // Null categories skip this filter, but an empty list makes none() true and drops
                // the trigger.
                if (
                        categories != null &&
                        categories.none { myDayCategoriesSyncService.userHasCategory(it) }
                ) return@withContext

                //get tiggerInvocation from the server
                getTriggerInvocationAsync(model.href).await()?.let {
                    // The card's time comes from the stream model, not from the fetched
                    // invocation.
                    val card = TriggerInvocationCard(TriggerInvocationCardConfig(it, DateTime(model.time)))
                    feedService.addCardAsync(card)
                }
            }
        }
    }

}
