/*
 * Initial screen state, set by BookmarksViewModel when it is constructed.
 */
package co.galvania.android.news.bookmarks

class Overview: BookmarksViewState()
