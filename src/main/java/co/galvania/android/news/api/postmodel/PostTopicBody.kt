/*
 * Carries one Int, topic; copy(topic = n) yields a changed instance.
 */
package co.galvania.android.news.api.postmodel

data class PostTopicBody(val topic: Int)
