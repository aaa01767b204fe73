/*
 * State that carries a bookmarked item whose page was not found.
 */
package co.galvania.android.news.bookmarks

import co.galvania.android.news.model.BookmarkedNewsItem

class NewsNotFound(val value: BookmarkedNewsItem): BookmarksViewState()
