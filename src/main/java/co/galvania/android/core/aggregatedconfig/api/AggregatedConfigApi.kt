/*
 * Declares Retrofit GET endpoints returning RxJava Observables: a typed client configuration model
 * and an untyped company configuration map.
 */
package co.galvania.android.core.aggregatedconfig.api

import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Name

interface AggregatedConfigApi {
    @GET("/api/me")
    fun getClientConfig(@Name configId: String = ""): Observable<ClientConfigModel>

    @GET("/api/configuration")
    fun getCompanyConfig(@Name cid: String = ""): Observable<Map<String, Any>>

}
