/*
 * Sealed root for the bookmarks screen's navigation and overview states.
 */
package co.galvania.android.news.bookmarks

sealed class BookmarksViewState
