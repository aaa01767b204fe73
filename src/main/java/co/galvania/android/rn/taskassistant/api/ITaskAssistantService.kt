/*
 * Declares Retrofit endpoints for the task assistant: one lists a user's approvals by UUID, and
 * the other fetches one task's detail from a full URL.
 */
package co.galvania.android.rn.taskassistant.api

import co.galvania.android.core.api.data.ApiResponse
import co.galvania.android.rn.taskassistant.model.TaskDetailModel
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Name
import retrofit2.http.Path
import retrofit2.http.Url

interface ITaskAssistantService {

    @GET("/api/users/{spencerUuid}/approvals")
    fun getTasksForUser(@Path("spencerUuid") spencerUuid: String,
                        @Name name: String): Observable<ApiResponse>

    @GET
    fun getTaskDetailsForUrl(@Url url:String,
                             @Name name: String): Observable<TaskDetailModel>

}
