/*
 * Failure carrying its cause and the retry callback behind the error view's button.
 */
package co.galvania.android.news.bookmarks.overview

class Error<T>(val value: Throwable, val retry: () -> Unit) : BookmarksOverviewViewState<T>()
