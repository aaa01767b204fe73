/*
 * Pairs a task's status and closed date with its nested TaskPublicationModel; no field is
 * nullable.
 */
package co.galvania.android.myday.api.model

import co.galvania.android.myday.api.model.taskPublication.TaskPublicationModel

data class MyTaskModel(
    val id: Int,
    val task_publication: TaskPublicationModel,
    val status: String,
    val closed_date: String
)
