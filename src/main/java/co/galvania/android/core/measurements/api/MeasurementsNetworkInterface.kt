/*
 * Retrofit call that fetches the token model stored by MeasurementsKeyChain. Its path starts with
 * a slash, so it resolves from the host root and not from the base URL path.
 */
package co.galvania.android.core.measurements.api

import co.galvania.android.core.measurements.model.MeasurementsTokenModel

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Name

interface MeasurementsNetworkInterface {

    companion object {
        const val API_NAME_GET_MEASUREMENTS_TOKEN = "get_measurements_token"
    }

    @GET("/api/measurements/token")
    fun getMeasurementsToken(@Name name: String = API_NAME_GET_MEASUREMENTS_TOKEN)
            : Observable<MeasurementsTokenModel>
}
