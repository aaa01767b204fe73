/*
 * A bookmark state carrying no data; as a plain class, its instances compare by identity.
 */
package co.galvania.android.news.bookmarks

class Bookmarked(
): BookmarkState()
