/*
 * Models a news item as an immutable record of identity, publication time, text, engagement counts
 * and display flags, with media, files, topics and related news each wrapped in
 * HateosPropertyProxy.
 */
package co.galvania.android.news.api.responsemodel

import co.galvania.android.core.api.data.ApplicationDeepLink
import co.galvania.android.core.api.data.HrefLink
import co.galvania.android.core.api.hateoas.HateosPropertyProxy
import co.galvania.android.core.media.File
import co.galvania.android.core.media.Media
import org.joda.time.DateTime

/**
 * Of the list properties only topics is non-nullable; attachments, documents,
 * commenting_deep_links, surveys and news may be null, so readers must handle null separately from
 * empty.
 */
data class NewsItemApiResponse(
    val id: Int,
    val activity_id: String?,
    val is_public: Boolean,
    val published_at: DateTime,
    val remote_url: String?,
    val author: String?,
    val title: String,
    val content: String?,
    val feature_media: HateosPropertyProxy<Media>?,
    val attachments: List<HateosPropertyProxy<File>>?,
    val documents: List<HateosPropertyProxy<File>>?,
    val topics: List<HateosPropertyProxy<NewsTopicApiResponse>>,
    val like_count: Int,
    val comment_count: Int,
    val shareable: Boolean,
    val is_likeable: Boolean,
    val show_author: Boolean,
    val commenting_type: String,
    val commenting_deep_links: List<ApplicationDeepLink>?,
    val source_type_name: String,
    val surveys: List<HrefLink>?,
    val news: List<HateosPropertyProxy<NewsItemApiLightResponse>>?
)
