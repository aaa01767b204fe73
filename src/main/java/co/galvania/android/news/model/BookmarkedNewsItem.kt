/*
 * Holds a bookmark's link, title and access flags; publishedAt and contentMedia default to the
 * wrapped newsItem's values, or to null when there is no newsItem.
 */
package co.galvania.android.news.model

import co.galvania.android.core.media.Media
import org.joda.time.DateTime

data class BookmarkedNewsItem(
    val bookmarkId: Int? = null,
    val selfLink: String,
    val title: String,
    val url: String?,
    val forbiddenAccess: Boolean = false,
    val notAvailableForSpecificLanguage: Boolean = false,
    val pageNotFound: Boolean = false,
    val newsItem: NewsItem? = null,
    val publishedAt: DateTime? = newsItem?.publishedAt,
    val contentMedia: Media? = newsItem?.contentMedia
)
