/*
 * Request in progress; the fragment shows only the loader.
 */
package co.galvania.android.news.bookmarks.overview

class Loading<T> : BookmarksOverviewViewState<T>()
