/*
 * Holds a scored match with its payload and the key/values hits behind it.
 */
package co.galvania.android.core.search.model

data class SearchRequest(
    val score: Double,
    val data: Any,
    val hits: List<SearchHit>
) {
    data class SearchHit(val key: String, val values: List<String>)
}
