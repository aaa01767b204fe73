/*
 * Unbookmarked is a BookmarkState subclass with no data.
 */
package co.galvania.android.news.bookmarks

class Unbookmarked : BookmarkState()
