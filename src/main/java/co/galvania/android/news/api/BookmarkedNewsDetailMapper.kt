/*
 * Builds a BookmarkedNewsItem from an API response: selfLink is the constructor url, title is
 * copied, and url is the publication's href, null when publication is missing.
 */
package co.galvania.android.news.api

import co.galvania.android.news.api.responsemodel.BookmarkedNewsItemApiResponse
import co.galvania.android.news.model.BookmarkedNewsItem

import io.reactivex.functions.Function

class BookmarkedNewsDetailMapper(private val url : String) : Function<BookmarkedNewsItemApiResponse, BookmarkedNewsItem>
{
    override fun apply(it: BookmarkedNewsItemApiResponse) : BookmarkedNewsItem =
        BookmarkedNewsItem(selfLink = url, title = it.title, url = it.publication?.href)
}
