/*
 * Wraps a single integer count in an immutable data class.
 */
package co.galvania.android.myday.api.model

data class TaskCountModel(
    val count: Int
)
