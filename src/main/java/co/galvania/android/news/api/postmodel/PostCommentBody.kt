/*
 * Carries one String, content; two bodies are equal when their strings match.
 */
package co.galvania.android.news.api.postmodel

data class PostCommentBody(val content: String)
