package co.galvania.android.news.api.responsemodel

/**
 * Response model for a news item like count response as returned by the API
 */
data class NewsItemLikesCountApiResponse(
    val count: Int
)
