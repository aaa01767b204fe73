/*
 * Emits every HrefLink from the ApiResponse data list as a separate item, preserving list order,
 * and completes after the last one.
 */
package co.galvania.android.news.api

import co.galvania.android.core.api.data.ApiResponse
import co.galvania.android.core.api.data.HrefLink

import io.reactivex.Observable
import io.reactivex.functions.Function

object TopicHrefsMapper : Function<ApiResponse, Observable<HrefLink>>
{
    override fun apply(it: ApiResponse): Observable<HrefLink> = Observable.fromIterable<HrefLink>(it.data)
}
