/*
 * A further page, appended to the list already shown.
 */
package co.galvania.android.news.bookmarks.overview

class LoadedNextPage<T>(val value: T) : BookmarksOverviewViewState<T>()
