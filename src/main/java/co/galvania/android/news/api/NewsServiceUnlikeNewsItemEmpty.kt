/*
 * Supplies an unlike Observable that completes at once without emitting any response.
 */
package co.galvania.android.news.api

import io.reactivex.Observable
import retrofit2.Response

object NewsServiceUnlikeNewsItemEmpty : () -> Observable<Response<Void>> {

    override fun invoke(): Observable<Response<Void>> = Observable.empty()
}
