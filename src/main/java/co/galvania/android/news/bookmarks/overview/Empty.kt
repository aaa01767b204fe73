/*
 * No bookmarks to show; the fragment shows only the empty view.
 */
package co.galvania.android.news.bookmarks.overview

class Empty<T> : BookmarksOverviewViewState<T>()
