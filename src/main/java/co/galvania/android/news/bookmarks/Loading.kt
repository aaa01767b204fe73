/*
 * Loading state for the bookmarks screen, with no data.
 */
package co.galvania.android.news.bookmarks

class Loading: BookmarksViewState()
