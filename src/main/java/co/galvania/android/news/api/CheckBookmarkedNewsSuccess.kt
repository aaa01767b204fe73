/*
 * Turns any Response into an Observable emitting true; the response itself is never inspected.
 */
package co.galvania.android.news.api

import io.reactivex.Observable
import io.reactivex.functions.Function

import retrofit2.Response

object CheckBookmarkedNewsSuccess : Function<Response<Void>, Observable<Boolean>>
{
    override fun apply(it: Response<Void>): Observable<Boolean> = Observable.just(true)
}
