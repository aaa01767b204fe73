/*
 * Immutable property description with a nullable default and an ordering number.
 */
package co.galvania.android.core.aggregatedconfig.data

data class AGProperty(val default: Boolean?,
                      val propertyOrder: Int,
                      val title: String,
                      val type: String
)
