/*
 * Google Play services implementation of IMSSettingsClient: it passes the request unchanged to
 * Google's SettingsClient and wraps the returned task in MSSettingsRequestTask.
 */
package co.selrania.android.mobileservices.location.settings.clients

import android.content.Context

import co.selrania.android.mobileservices.location.settings.IMSSettingsClient
import co.selrania.android.mobileservices.location.settings.compatibility.MSSettingsRequestTask

import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.SettingsClient

class GMSSettingsClient(context: Context) : IMSSettingsClient {

    /**
     * Built on the first check rather than at construction, using the captured context.
     */
    private val settingsClient: SettingsClient by lazy {
        SettingsClient(context)
    }

    override fun checkLocationSettings(settingsRequest: LocationSettingsRequest): MSSettingsRequestTask {

        val task = settingsClient.checkLocationSettings(settingsRequest)

        // Wrapped so callers attach listeners without handling the Google task type.
        return MSSettingsRequestTask.fromGMSTask(task)
    }

}
