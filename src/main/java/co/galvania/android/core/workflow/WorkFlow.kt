/*
 * One workflow step: its navigation path and custom configuration map.
 */
package co.galvania.android.core.workflow

data class WorkFlow(
	val path: String,
	val customConfig: Map<String, Any>
)
