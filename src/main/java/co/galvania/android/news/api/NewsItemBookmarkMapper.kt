/*
 * Wraps a freshly loaded NewsItem in a new BookmarkedNewsItem that keeps the bookmark's id,
 * selfLink, title and url, and resets forbiddenAccess, notAvailableForSpecificLanguage and
 * pageNotFound to false, so none of these flags carry over.
 */
package co.galvania.android.news.api

import co.galvania.android.news.model.BookmarkedNewsItem
import co.galvania.android.news.model.NewsItem

import io.reactivex.functions.Function

class NewsItemBookmarkMapper(private val bookmarkedNewsItem: BookmarkedNewsItem) : Function<NewsItem, BookmarkedNewsItem>
{
    /**
     * Returns a new [BookmarkedNewsItem] based on what newly was loaded
     */
    override fun apply(it: NewsItem): BookmarkedNewsItem = BookmarkedNewsItem(bookmarkId = bookmarkedNewsItem.bookmarkId, selfLink = bookmarkedNewsItem.selfLink, title = bookmarkedNewsItem.title, url = bookmarkedNewsItem.url, forbiddenAccess = false, notAvailableForSpecificLanguage = false, pageNotFound = false, newsItem = it)
}
