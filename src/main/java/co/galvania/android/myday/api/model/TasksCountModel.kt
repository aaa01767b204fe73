/*
 * Per-priority task counts; total defaults to their sum (2, 1, 4 gives 7) unless passed
 * explicitly.
 */
package co.galvania.android.myday.api.model

data class TasksCountModel(
    val high: Int,
    val medium: Int,
    val normal: Int,
    val total: Int = high + medium + normal
)
