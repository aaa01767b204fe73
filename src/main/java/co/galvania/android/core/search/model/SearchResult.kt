/*
 * Base search result: a displayable component model with an analytics type, an originator, and an
 * optional scored request and model type.
 */
package co.galvania.android.core.search.model

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.search.api.SearchModelType

open class SearchResult(
    val searchRequest: SearchRequest?,
    val searchModelType: SearchModelType?,
    val model: ComponentModel,
    val analyticsType: String,
    val originator: String
)
