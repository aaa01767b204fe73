/*
 * Wraps a history entry's text as a search result with no request or model type, with originator
 * set to "history".
 */
package co.galvania.android.core.search.model

import co.galvania.android.core.components.ComponentModel

class SearchHistoryResult(
    val content: String,
    model: ComponentModel,
    analyticsType: String
) : SearchResult(searchModelType = null, searchRequest = null, model = model, analyticsType = analyticsType, originator = "history")
