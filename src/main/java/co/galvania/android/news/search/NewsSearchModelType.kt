/*
 * Supplies the search model type for news items, pairing an API name with the NewsItemApiResponse
 * class; each call builds a new instance.
 */
package co.galvania.android.news.search

import co.galvania.android.core.search.api.SearchModelType
import co.galvania.android.news.api.responsemodel.NewsItemApiResponse

class NewsSearchModelType {
    companion object {
        fun NEWS_ITEM(): SearchModelType {
            return SearchModelType(
                apiName = "spencer_news.entity.item",
                type = NewsItemApiResponse::class.java
            )
        }
    }
}
