/*
 * Retrofit GET endpoints that fetch a user's planning calendar and their following calendar
 * between a start and end date, each returned as an RxJava Observable of its response model.
 */
package co.galvania.android.planning.api

import co.galvania.android.core.module.modulessupport.planning.ApiPlanningFollowingModel
import co.galvania.android.core.module.modulessupport.planning.ApiPlanningResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Name
import retrofit2.http.Path
import retrofit2.http.Query

interface IPlanningService {

    /**
     * The leading slash resolves the path from the host root, and Retrofit repeats includes[] once
     * for each element of the list.
     */
    @GET("/api/users/{spencerUuid}/planning/calendar")
    fun getPlanningCalendar(@Path("spencerUuid") userId: String,
                               @Query("start-date") startDate: String,
                               @Query("end-date") endDate: String,
                               @Query("includes[]") includes: List<String>,
                               @Name name: String): Observable<ApiPlanningResponse>


    /**
     * Takes the same parameters as the calendar call, except that the last one defaults to an
     * empty string.
     */
    @GET("/api/users/{spencerUuid}/planning/following-calendar")
    fun getPlanningFollowingCalendar(@Path("spencerUuid") userId: String,
                               @Query("start-date") startDate: String,
                               @Query("end-date") endDate: String,
                               @Query("includes[]") includes: List<String>,
                               @Name name: String = ""): Observable<ApiPlanningFollowingModel>


}
