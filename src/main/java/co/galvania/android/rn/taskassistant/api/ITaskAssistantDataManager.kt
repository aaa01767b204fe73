/*
 * Declares the task operations: a stream of task details, a task count, and a sync that reports
 * success.
 */
package co.galvania.android.rn.taskassistant.api

import co.galvania.android.rn.taskassistant.model.TaskDetailModel
import io.reactivex.Observable

interface ITaskAssistantDataManager {

    fun getTasks(): Observable<TaskDetailModel>

    fun getTasksCount(): Observable<Int>

    fun sync(): Observable<Boolean>

}
