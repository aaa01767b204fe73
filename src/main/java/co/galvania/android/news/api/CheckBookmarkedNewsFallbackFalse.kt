/*
 * Each call returns an Observable that emits false, then completes.
 */
package co.galvania.android.news.api

import io.reactivex.Observable

object CheckBookmarkedNewsFallbackFalse : () -> Observable<Boolean>
{
    override fun invoke(): Observable<Boolean> = Observable.just(false)
}
