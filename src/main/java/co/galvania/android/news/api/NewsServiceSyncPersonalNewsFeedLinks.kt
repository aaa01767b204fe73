/*
 * Flattens an ApiResponse into an Observable that emits each HrefLink of its data in iteration
 * order, then completes; empty data only completes.
 */
package co.galvania.android.news.api

import co.galvania.android.core.api.data.ApiResponse
import co.galvania.android.core.api.data.HrefLink
import io.reactivex.Observable
import io.reactivex.functions.Function

object NewsServiceSyncPersonalNewsFeedLinks : Function<ApiResponse, Observable<HrefLink>> {

    override fun apply(apiResponse: ApiResponse): Observable<HrefLink> = Observable.fromIterable(apiResponse.data)
}
