/*
 * State that carries a bookmarked item whose access is forbidden.
 */
package co.galvania.android.news.bookmarks

import co.galvania.android.news.model.BookmarkedNewsItem

class NewsForbidden(val value: BookmarkedNewsItem): BookmarksViewState()
