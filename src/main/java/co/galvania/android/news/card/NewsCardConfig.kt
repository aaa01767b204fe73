/*
 * Immutable input for NewsCard: nullable mediaUrl and topics make the hero and tag cells optional,
 * and isPublic picks the click route.
 */
package co.galvania.android.news.card

import org.joda.time.DateTime

data class NewsCardConfig(
        val id: Int,
        val mediaUrl: String?,
        val publishDate: DateTime,
        val likedByUser: Boolean,
        val likeCount: Int?,
        val commentCount: Int?,
        val title: String,
        val topics: List<String>?,
        val isPublic: Boolean,
        val remoteUrl: String?,
        val showLikesAndComments: Boolean = true
)
