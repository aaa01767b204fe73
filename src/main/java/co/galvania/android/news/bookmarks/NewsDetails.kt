/*
 * State that carries the NewsItem to show in detail.
 */
package co.galvania.android.news.bookmarks

import co.galvania.android.news.model.NewsItem

class NewsDetails(val value: NewsItem): BookmarksViewState()
