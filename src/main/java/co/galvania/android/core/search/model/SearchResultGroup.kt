/*
 * Groups search results by type under an optional title and detail intent, and averages their
 * request scores into one group score.
 */
package co.galvania.android.core.search.model

import android.content.Intent

data class SearchResultGroup(
    val title: String?,
    val type: SearchResultType,
    val results: List<SearchResult>,
    val detailSearchIntent: Intent?,
    var isCollapsed: Boolean = true
) {

    val score: Double

    init {
        // Results without a request still count in the divisor, so scores 2.0 and 4.0 plus one
        // history result give 6.0 / 3 = 2.0.
        score = results.map { it.searchRequest }.filterNotNull().fold(0.0) { acc, request -> acc + request.score } / results.size
    }

    enum class SearchResultType {
        TOP_HIT,
        QUICK_ACTION,
        MENU_ITEM,
        MODULE_RESULT,
        HISTORY_RESULT
    }
}
