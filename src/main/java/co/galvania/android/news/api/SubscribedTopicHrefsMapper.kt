/*
 * Flattens an ApiResponse's data list into an Observable emitting each HrefLink in order, then
 * completing; an empty list completes immediately.
 */
package co.galvania.android.news.api

import co.galvania.android.core.api.data.ApiResponse
import co.galvania.android.core.api.data.HrefLink

import io.reactivex.Observable
import io.reactivex.functions.Function

object SubscribedTopicHrefsMapper : Function<ApiResponse, Observable<HrefLink>>
{
    override fun apply(it: ApiResponse): Observable<HrefLink> = Observable.fromIterable<HrefLink>(it.data)
}
