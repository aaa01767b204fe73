/*
 * Each call returns an Observable that fails with the captured throwable.
 */
package co.galvania.android.news.api

import io.reactivex.Observable

class CheckBookmarkedNewsErrorFallback(private val throwable: Throwable) : () -> Observable<Boolean>
{
    override fun invoke(): Observable<Boolean> = Observable.error(throwable)
}
