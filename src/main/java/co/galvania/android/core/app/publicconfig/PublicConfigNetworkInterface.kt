/*
 * Declares the Retrofit GET that fetches the public config from /api/public/config as an RxJava
 * Observable.
 */
package co.galvania.android.core.app.publicconfig

import co.galvania.android.core.app.publicconfig.models.PublicConfig
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Name

interface PublicConfigNetworkInterface {
    companion object {
        /**
         * Default value for the name argument of getPublicConfig.
         */
        const val API_NAME_GET_PUBLIC_CONFIG = "get_public_config"
    }
    @GET("/api/public/config")
    fun getPublicConfig(@Name name: String = API_NAME_GET_PUBLIC_CONFIG) : Observable<PublicConfig>
}
