/*
 * Fetches activities on the IO scheduler and matches each one to a card action by its verb,
 * dropping those with no match. Each match fires in its own coroutine, and the stream emits that
 * job's Deferred.
 */
package co.galvania.android.core.getstream

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.getstream.api.GetStreamApiService
import co.galvania.android.core.getstream.logic.GetStreamCardsManager
import co.galvania.android.core.getstream.models.toSpencerActivityModel

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class GetStreamService(private val getStreamApiService: GetStreamApiService) {

    fun sync(): Observable<Deferred<Unit>> {
        // When no card models are active, no request is made and subscribers complete at once.
        if (!GetStreamCardsManager.hasActiveCardModels) return Observable.empty()
        return getStreamApiService.getActivities()
                .subscribeOn(Schedulers.io())
                .flatMapIterable { it }
                .map { activity ->
                    Pair(activity, GetStreamCardsManager.resolve(activity.verb))
                }
                .observeOn(AndroidSchedulers.mainThread())
                .filter { it.second != null }
                .map { (activity, action) ->
                    GlobalScope.async(Dispatchers.IO) {
                        // The null filter upstream ensures the action is set here; any failure
                        // inside the coroutine is held in the Deferred until awaited.
                        action!!.fireAction(activity.toSpencerActivityModel(action.modelClass))
                    }
                }
                .onErrorResumeNext(Function {
                    ServiceProvider.get(LoggingService::class.java).log(this@GetStreamService, it)
                    Observable.empty()
                })
    }
}
