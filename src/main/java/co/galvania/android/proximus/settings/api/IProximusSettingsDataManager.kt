/*
 * Declares two user-settings operations, fetch and update, each delivered as an RxJava Observable
 * of ApiUserSettings.
 */
package co.galvania.android.proximus.settings.api

import co.galvania.android.proximus.settings.api.model.ApiUserSettings

import io.reactivex.Observable

interface IProximusSettingsDataManager {
    fun getUserSettings(): Observable<ApiUserSettings>
    fun updateUserSettings(apiUserSettings: ApiUserSettings): Observable<ApiUserSettings>
}
