/*
 * Groups an optional id, a required title and an optional Publication.
 */
package co.galvania.android.news.api.responsemodel

data class BookmarkedNewsItemApiResponse(
        val id: Int?,
        val title: String,
        val publication: Publication?
)
