/*
 * Holds one news item's fields under their snake_case names: a Joda DateTime publish time, counts,
 * flags, and nullable media, deep links and text.
 */
package co.galvania.android.news.api.responsemodel

import co.galvania.android.core.api.data.ApplicationDeepLink
import co.galvania.android.core.api.hateoas.HateosPropertyProxy
import co.galvania.android.core.media.Media

import org.joda.time.DateTime

/**
 * Non-null fields such as title, published_at, commenting_type and source_type_name must be given
 * on construction; only fields typed with ? accept null.
 */
data class NewsItemApiLightResponse(
        val id: Int,
        val activity_id : String?,
        val is_public: Boolean,
        val published_at: DateTime,
        val remote_url: String?,
        val author: String?,
        val title: String,
        val content: String?,
        val feature_media: HateosPropertyProxy<Media>?,
        val like_count: Int,
        val comment_count: Int,
        val shareable: Boolean,
        val is_likeable: Boolean,
        val show_author: Boolean,
        val commenting_type:String,
        val commenting_deep_links: List<ApplicationDeepLink>?,
        val source_type_name: String
)
