/*
 * Each call returns an Observable that fails with the captured throwable instead of emitting a
 * Response.
 */
package co.galvania.android.news.api

import io.reactivex.Observable

import retrofit2.Response

class TopicUnsubscribeError(private val throwable: Throwable) : () -> Observable<Response<Void>>
{
    override operator fun invoke(): Observable<Response<Void>> = Observable.error(throwable)
}
