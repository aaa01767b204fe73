/*
 * Holds one news entry as a data class, so equals, hashCode, toString and copy are generated from
 * every constructor property, including the nested lists.
 */
package co.galvania.android.news.model

import co.galvania.android.core.api.data.ApplicationDeepLink
import co.galvania.android.core.api.data.HrefLink
import co.galvania.android.core.media.File
import co.galvania.android.core.media.Media

import org.joda.time.DateTime

/**
 * likedByUser is the only mutable property and still counts in equals and hashCode, so changing it
 * on an item already held in a hash-based set or map breaks lookup; surveys and news default to
 * empty lists but accept null, and news nests further items.
 */
data class NewsItem(val id: Int,
                    val activityId: String?,
                    val isPublic: Boolean,
                    val publishedAt: DateTime,
                    val remoteUrl: String?,
                    val author: String?,
                    val title: String,
                    val content: String?,
                    val contentMedia: Media?,
                    val attachments: List<File>?,
                    val topics: List<NewsTopic>,
                    val likeCount: Int,
                    val commentCount: Int,
                    val shareable: Boolean,
                    val likeable: Boolean,
                    val showAuthor: Boolean,
                    val commentingType: CommentingType,
                    val commentingDeepLinks: List<ApplicationDeepLink>?,
                    val sourceTypeName: String,
                    var likedByUser: Boolean = false,
                    val surveys: List<HrefLink>? = emptyList(),
                    val news: List<NewsItem>? = emptyList())
