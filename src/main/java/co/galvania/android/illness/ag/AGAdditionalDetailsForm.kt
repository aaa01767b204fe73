/*
 * Describes a form with a title, a type, property definitions keyed by name, a list of required
 * names, and untyped dependencies.
 */
package co.galvania.android.illness.ag

import co.galvania.android.core.aggregatedconfig.data.AGProperty

data class AGAdditionalDetailsForm(
    val dependencies: Any,
    val properties: Map<String, AGProperty>,
    val required: List<String>,
    val title: String,
    val type: String)
