/*
 * Carries one Int, publication; data-class equality compares only that value.
 */
package co.galvania.android.news.api.postmodel

data class PostBookmarkBody(val publication: Int)
