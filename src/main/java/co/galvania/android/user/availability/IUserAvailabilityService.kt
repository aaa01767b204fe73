/*
 * Retrofit endpoint that fetches one user's availability for a date, with the user's UUID in the
 * path and the date as a query parameter.
 */
package co.galvania.android.user.availability

import io.reactivex.Observable
import org.joda.time.DateTime
import retrofit2.http.GET
import retrofit2.http.Name
import retrofit2.http.Path
import retrofit2.http.Query

interface IUserAvailabilityService {
    @GET("/api/users/{spencerUuid}/absences/availability")
    fun getUserAvailability(@Path("spencerUuid") uuid: String, @Query("date") date: DateTime, @Name() name: String): Observable<ApiUserAvailabilityModel>
}
