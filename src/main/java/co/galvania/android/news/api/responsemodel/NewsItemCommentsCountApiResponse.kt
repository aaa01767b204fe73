package co.galvania.android.news.api.responsemodel

/**
 * Response model for a news item comment count response as returned by the API
 */
data class NewsItemCommentsCountApiResponse(
    val count: Int
)
