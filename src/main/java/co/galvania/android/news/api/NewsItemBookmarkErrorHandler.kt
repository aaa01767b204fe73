package co.galvania.android.news.api

import co.galvania.android.core.api.apiexception.ApiException
import co.galvania.android.news.model.BookmarkedNewsItem

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import java.net.HttpURLConnection

/**
 * Turns a failed load of a bookmarked item into a flagged copy, so the stream keeps going with an
 * item instead of ending in error.
 */
class NewsItemBookmarkErrorHandler(private val bookmarkedNewsItem: BookmarkedNewsItem) : Function<Throwable, ObservableSource<BookmarkedNewsItem>>
{
    /**
     * Return one of [Observable.just] or [Observable.error] for all unhandled error codes
     *
     * Cases where an [Observable.just] with a flagged copy of the bookmark is returned:
     * - [HttpURLConnection.HTTP_FORBIDDEN]
     * - [HttpURLConnection.HTTP_NOT_ACCEPTABLE]
     * - [HttpURLConnection.HTTP_NOT_FOUND]
     */
    override fun apply(it: Throwable): ObservableSource<BookmarkedNewsItem> =
        if (it is ApiException)
        {
            // Each matching status sets exactly one flag on a copy. The stored bookmark itself is
            // never modified.
            when
            {
                it.httpStatusCode == HttpURLConnection.HTTP_FORBIDDEN -> Observable.just(bookmarkedNewsItem.copy(forbiddenAccess = true))
                it.httpStatusCode == HttpURLConnection.HTTP_NOT_ACCEPTABLE -> Observable.just(bookmarkedNewsItem.copy(notAvailableForSpecificLanguage = true))
                it.httpStatusCode == HttpURLConnection.HTTP_NOT_FOUND -> Observable.just(bookmarkedNewsItem.copy(pageNotFound = true))
                else -> Observable.error(it) // all other errors must be propagated
            }
        } else Observable.error(it)
}
