/*
 * Turns an error from a news-item request back into a stream: the service's status-code check gets
 * the error, HTTP_NOT_FOUND and two branches, one recovering with the item and one re-raising.
 */
package co.galvania.android.news.api

import co.galvania.android.news.model.NewsItem
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.net.HttpURLConnection

class NewsServiceSetLikesAndCommentsHandler(private val service: NewsService,
                                            private val newsItem: NewsItem) : Function<Throwable, ObservableSource<NewsItem>> {

    override fun apply(t: Throwable): ObservableSource<NewsItem> =
            service.handleStatusCodeResult<ObservableSource<NewsItem>>(t, HttpURLConnection.HTTP_NOT_FOUND, {
                // The recovery branch keeps the item but marks it not liked before emitting it as
                // the only value.
                newsItem.likedByUser = false
                Observable.just(newsItem)
            }, {
                Observable.error(t)
            })
}
