/*
 * Each call returns an Observable that completes at once without emitting any Response.
 */
package co.galvania.android.news.api

import io.reactivex.Observable

import retrofit2.Response

object EmptyTopicUnsubscribe : () -> Observable<Response<Void>>
{
    override fun invoke(): Observable<Response<Void>> = Observable.empty()
}
