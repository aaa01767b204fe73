/*
 * Retrofit definitions for reading and writing one user's settings. Both calls use the same path,
 * with {id} filled from the first argument, and each also carries a name value.
 */
package co.galvania.android.proximus.settings.api

import co.galvania.android.proximus.settings.api.model.ApiUserSettings

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Name
import retrofit2.http.PUT
import retrofit2.http.Path

interface IProximusSettingsService {
    @GET(GET_USER_SETTINGS)
    fun getUserSettings(
        @Path("id") id: String,
        @Name name: String
    ): Observable<ApiUserSettings>

    /**
     * The PUT yields only a Response with no body, so a caller that needs the settings afterwards
     * must supply them itself.
     */
    @PUT(PUT_USER_SETTINGS)
    fun putUserSettings(
        @Path("id") spencerUuid: String,
        @Body userSettings: ApiUserSettings,
        @Name name: String
    ): Observable<Response<Void>>

    companion object {
        private const val GET_USER_SETTINGS = "/api/bespoke/proximus/sap/users/{id}/settings"
        private const val PUT_USER_SETTINGS = "/api/bespoke/proximus/sap/users/{id}/settings"
    }
}
