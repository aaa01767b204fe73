/*
 * First page; the fragment rebuilds its list from this value.
 */
package co.galvania.android.news.bookmarks.overview

class Loaded<T>(val value: T) : BookmarksOverviewViewState<T>()
