/*
 * Holds a single String property named string, nothing else.
 */
package co.galvania.android.news.api.responsemodel

data class NewsItemsApiResponse(
    val string: String
)
