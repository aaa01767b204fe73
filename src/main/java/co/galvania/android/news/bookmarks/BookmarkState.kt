/*
 * Sealed base for bookmark states, so `when` expressions over its subclasses can be exhaustive.
 */
package co.galvania.android.news.bookmarks

sealed class BookmarkState
