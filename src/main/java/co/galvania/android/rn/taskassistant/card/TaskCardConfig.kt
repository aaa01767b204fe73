/*
 * Holds the task list that the task card reads to build itself.
 */
package co.galvania.android.rn.taskassistant.card

import co.galvania.android.rn.taskassistant.model.TaskDetailModel

data class TaskCardConfig(
    val tasks: List<TaskDetailModel>
)
