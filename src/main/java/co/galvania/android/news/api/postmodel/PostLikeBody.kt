/*
 * Carries one Int, item, with generated equals, hashCode and copy.
 */
package co.galvania.android.news.api.postmodel

data class PostLikeBody(val item: Int)
