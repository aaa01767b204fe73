/*
 * Declares the Retrofit call that fetches a TokenModel from the cards token endpoint; its default
 * name is the constant GetStreamApiService passes to ApiUtils.addApiLogic.
 */
package co.galvania.android.core.getstream.api

import co.galvania.android.core.getstream.models.TokenModel
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Name

interface GetStreamApi {

    @GET(API_URL_GET_TOKEN)
    fun getToken(@Name name: String = API_NAME_GET_TOKEN): Observable<TokenModel>

    companion object {

        private const val API_URL_GET_TOKEN = "/api/cards/token"
        const val API_NAME_GET_TOKEN = "get_token"
    }
}
