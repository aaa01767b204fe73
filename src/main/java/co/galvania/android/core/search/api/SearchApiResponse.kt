/*
 * Holds a parsed search result page: a list of scored items plus links, where each item names its
 * model and lists its key-to-values hits.
 */
package co.galvania.android.core.search.api

import co.galvania.android.core.api.data.Links
import com.google.gson.JsonObject

data class SearchApiResponse(val data : List<SearchApiResponseItem>,
                             val _links : Links) {
    /**
     * Score, spencer_model and hits are non-null, while href, object and jsonString are nullable,
     * so readers must handle each being absent.
     */
    data class SearchApiResponseItem(val score : Double,
                                     val spencer_model : String,
                                     val href: String?,
                                     val `object` : JsonObject?,
                                     val jsonString: String?,
                                     val hits : List<SearchApiResponseItemHit>) {
        data class SearchApiResponseItemHit(val key : String,
                                            val values : List<String>)
    }
}
