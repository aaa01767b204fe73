/*
 * Base type for every state the bookmarks overview screen renders.
 */
package co.galvania.android.news.bookmarks.overview

sealed class BookmarksOverviewViewState<T>
