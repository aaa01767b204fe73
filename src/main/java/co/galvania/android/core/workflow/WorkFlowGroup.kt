/*
 * Ordered workflows plus a progress index; -1 or any out-of-range index yields no current
 * workflow.
 */
package co.galvania.android.core.workflow

data class WorkFlowGroup(
	val path: String,
	val workflows: List<WorkFlow>,
	var progressIndex: Int = -1
) {
	val currentWorkFlow: WorkFlow?
		get() = if (progressIndex in 0 until workflows.size) {
			workflows[progressIndex]
		} else null

	fun resetProgress() {
		progressIndex = -1
	}
}
