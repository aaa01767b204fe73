/*
 * Declares the Retrofit GET endpoints for emergencies, each returning an RxJava Observable. The
 * list call has a fixed path. A single emergency is fetched either by its id placed into the path
 * or by a full URL. Every call also takes a name argument marked @Name.
 */
package co.galvania.android.emergencies.api

import co.galvania.android.emergencies.EmergencyApiResponse
import co.galvania.android.emergencies.api.model.ApiEmergencyModel
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Name
import retrofit2.http.Path
import retrofit2.http.Url

interface IEmergencyService {

    @GET("/api/emergencies")
    fun getEmergencies(@Name name: String): Observable<EmergencyApiResponse>

    @GET("/api/emergencies/{emergencyId}")
    fun getEmergencyDetailById(@Name name: String,
                               @Path("emergencyId") emergencyId: String) : Observable<ApiEmergencyModel>

    @GET
    fun getEmergencyDetail(@Name name: String,
                                @Url url: String): Observable<ApiEmergencyModel>
}
