/*
 * Error state that carries the failure and a retry callback.
 */
package co.galvania.android.news.bookmarks

class Error(val throwable: Throwable, val retry: () -> Unit): BookmarksViewState()
