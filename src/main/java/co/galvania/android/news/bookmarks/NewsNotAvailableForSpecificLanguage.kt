/*
 * State that carries a bookmarked item unavailable in the specific language.
 */
package co.galvania.android.news.bookmarks

import co.galvania.android.news.model.BookmarkedNewsItem

class NewsNotAvailableForSpecificLanguage(val value: BookmarkedNewsItem): BookmarksViewState()
