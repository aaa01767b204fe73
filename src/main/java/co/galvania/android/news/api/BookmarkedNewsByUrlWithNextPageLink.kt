package co.galvania.android.news.api

import co.galvania.android.news.model.BookmarkedNewsItem

import io.reactivex.functions.Function

import kotlin.Pair
import kotlin.jvm.internal.Ref

/**
 * Mapper to enrich a single returned news item with the next page link
 */
class BookmarkedNewsByUrlWithNextPageLink(private val nextPageLink: Ref.ObjectRef<String>) : Function<BookmarkedNewsItem, Pair<BookmarkedNewsItem, String>>
{
    /**
     * The link is read from the ref on every call, not at construction. Items emitted after the
     * ref changes get the new link.
     */
    override fun apply(bookmarkedNewsItem: BookmarkedNewsItem): Pair<BookmarkedNewsItem, String> = bookmarkedNewsItem to nextPageLink.element
}
