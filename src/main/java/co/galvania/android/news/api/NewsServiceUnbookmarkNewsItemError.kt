/*
 * Supplies an unbookmark Observable that emits nothing and fails at once with the throwable given
 * at construction.
 */
package co.galvania.android.news.api

import io.reactivex.Observable
import retrofit2.Response

class NewsServiceUnbookmarkNewsItemError(
        private val throwable: Throwable) : () -> Observable<Response<Void>> {

    override fun invoke(): Observable<Response<Void>> = Observable.error(throwable)
}
