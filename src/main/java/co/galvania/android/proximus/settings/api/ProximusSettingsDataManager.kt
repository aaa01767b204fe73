/*
 * Implements the data manager on the Retrofit service, using UserProvider's uuid as the path id
 * and passing each call, with its name constant, through ApiUtils.addApiLogic. Reads return the
 * server's settings; updates return the settings that were sent, because the PUT has no body.
 */
package co.galvania.android.proximus.settings.api

import co.galvania.android.core.api.ApiUtils
import co.galvania.android.proximus.settings.api.model.ApiUserSettings

import com.obravia.android.spencer.core.user.UserProvider

import io.reactivex.Observable

class ProximusSettingsDataManager(
    private val proximusSettingsService: IProximusSettingsService,
    private val userProvider: UserProvider
) : IProximusSettingsDataManager {

    override fun getUserSettings(): Observable<ApiUserSettings> {
        return ApiUtils.addApiLogic(
            proximusSettingsService.getUserSettings(userProvider.uuid, API_GET_USER_SETTINGS),
            API_GET_USER_SETTINGS
        )
    }

    /**
     * On failure the stream emits a copy with auto_approve flipped instead of the error. For a
     * request of true the caller gets false, which matches the state before the change.
     */
    override fun updateUserSettings(apiUserSettings: ApiUserSettings): Observable<ApiUserSettings> {
        return ApiUtils.addApiLogic(
            proximusSettingsService.putUserSettings(
                userProvider.uuid,
                apiUserSettings,
                API_UPDATE_USER_SETTINGS
            ),
            API_UPDATE_USER_SETTINGS
        )
            .map { apiUserSettings }
            .onErrorReturn {
                // in case of error revert settings
                apiUserSettings.copy(auto_approve = !apiUserSettings.auto_approve)
            }
    }

    companion object {
        /**
         * Each constant goes both to the service call and to addApiLogic for the same operation.
         */
        private const val API_GET_USER_SETTINGS = "get_user_sap_settings"
        private const val API_UPDATE_USER_SETTINGS = "put_user_sap_settings"
    }
}
