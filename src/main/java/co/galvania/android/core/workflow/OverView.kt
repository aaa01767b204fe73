/*
 * Pairs a path with nested data: another path and custom values.
 */
package co.galvania.android.core.workflow

data class OverView(val path: String, val overviewData: Data) {
	data class Data(val path: String,val customData: Map<String, Any>)
}
