/*
 * Declares a Retrofit call that returns the illness period as an RxJava Observable.
 */
package co.galvania.android.illness.api

import co.galvania.android.illness.api.models.IllnessPeriodModel

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Name
import retrofit2.http.Url

interface IllnessNetworkInterface {

    companion object {
        const val API_NAME_GET_ILLNESS_PERIOD = "get_illness_period"
        private const val PARAM_SPENCER_UUID = "spencerUuid"
    }

    /**
     * GET has no path because the caller passes the whole address in url. If name is left out, it
     * is API_NAME_GET_ILLNESS_PERIOD.
     */
    @GET
    fun getIllnessPeriod(@Url url: String, @Name name: String = API_NAME_GET_ILLNESS_PERIOD): Observable<IllnessPeriodModel>

}
