/*
 * Declares the Retrofit GET endpoints for the my-day feature: alerts, tasks, task counts and
 * categories. Calls with fixed paths build their URL from the user's uuid. The single-item and
 * category-list calls take a whole href through @Url, so callers pass links taken from earlier
 * responses. Each method defaults its name parameter to one of the companion keys, and callers
 * also pass that key to ApiUtils.addApiLogic.
 */
package co.galvania.android.myday.api

import co.galvania.android.core.api.data.ApiResponse
import co.galvania.android.myday.api.model.AlertModel
import co.galvania.android.myday.api.model.MyTaskModel
import co.galvania.android.myday.api.model.TaskCountModel
import co.galvania.android.myday.api.model.taskPublication.CategoryModel
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

interface IMyDayService {

    /**
     * The spencerUuid argument is put into the {spencerUuid} segment of the path.
     */
    @GET("api/bespoke/delhaize/my-day/users/{spencerUuid}/alerts")
    fun getAlerts(
            @Path("spencerUuid") spencerUuid: String,
            @retrofit2.http.Name name: String = KEY_API_FETCH_ALERTS
    ): Observable<ApiResponse>

    @GET
    fun getSingleAlert(
            @Url alertUrl: String,
            @retrofit2.http.Name name: String = KEY_API_FETCH_SINGLE_ALERT
    ): Observable<AlertModel>

    @GET
    fun getSingleTask(
            @Url taskUrl: String,
            @retrofit2.http.Name name: String = KEY_API_FETCH_SINGLE_TASK
    ): Observable<MyTaskModel>

    @GET
    fun getCategory(
        @Url categoryUrl: String,
        @retrofit2.http.Name name: String = KEY_API_FETCH_CATEGORY
    ): Observable<CategoryModel>

    /**
     * MyDayCategoriesSyncService calls this first with the categories path and then with each
     * "next" link, one call per page.
     */
    @GET
    fun getUserCategoriesByUrl(
            @Url categoriesUrl: String,
            @retrofit2.http.Name name: String = KEY_API_FETCH_USER_CATEGORIES
    ): Observable<ApiResponse>

    /**
     * Both status and type are required and are sent as query parameters.
     */
    @GET("api/bespoke/delhaize/my-day/users/{spencerUuid}/tasks")
    fun getTasks(
            @Path("spencerUuid") spencerUuid: String,
            @Query("status") status: String,
            @Query("type") type: String,
            @retrofit2.http.Name name: String = KEY_API_FETCH_TASKS): Observable<ApiResponse>

    /**
     * Unlike getTasks, this call filters by a numeric priority and returns a TaskCountModel
     * instead of an ApiResponse.
     */
    @GET("api/bespoke/delhaize/my-day/users/{spencerUuid}/tasks/count")
    fun getTasksCount(
            @Path("spencerUuid") spencerUuid: String,
            @Query("status") status: String,
            @Query("priority") priority: Int,
            @retrofit2.http.Name name: String = KEY_API_FETCH_TASKS_COUNT): Observable<TaskCountModel>

    /**
     * Each endpoint has its own key here, and each key is a different string.
     */
    companion object {
        const val KEY_API_FETCH_SINGLE_ALERT = "get_my_day_alert"
        const val KEY_API_FETCH_SINGLE_TASK = "get_my_day_task"
        const val KEY_API_FETCH_CATEGORY = "get_my_day_category"
        const val KEY_API_FETCH_USER_CATEGORIES = "get_my_day_user_categories"
        const val KEY_API_FETCH_TASKS = "get_my_day_tasks"
        const val KEY_API_FETCH_TASKS_COUNT = "get_my_day_tasks_count"
        const val KEY_API_FETCH_ALERTS = "get_my_day_alerts"
    }
}
