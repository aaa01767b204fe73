/*
 * Serves as an onErrorResumeNext-style function for NewsItem streams, swallowing an ApiException
 * with status 403 or 406 by completing empty, but only when handleErrors is true; everything else
 * becomes Observable.error.
 */
package co.galvania.android.news.api

import co.galvania.android.core.api.apiexception.ApiException
import co.galvania.android.news.model.NewsItem

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import java.net.HttpURLConnection

class NewsDetailUrlErrorHandler(private val handleErrors : Boolean) : Function<Throwable, ObservableSource<NewsItem>>
{
    override fun apply(it: Throwable): ObservableSource<NewsItem> =
        when {
            // Example: an ApiException with status 404 fails the status check and is re-raised.
            handleErrors && it is ApiException && (
                    it.httpStatusCode == HttpURLConnection.HTTP_FORBIDDEN ||
                            it.httpStatusCode == HttpURLConnection.HTTP_NOT_ACCEPTABLE) -> Observable.empty() // forbidden or not acceptable completes without an item
            else -> Observable.error(it) // all other errors must be propagated
        }
}
