/*
 * Huawei implementation of IMSSettingsClient: it converts the Google-typed request into Huawei's
 * type through a parcel round trip, runs the check on Huawei's SettingsClient, and wraps the
 * Huawei task so listeners still receive Google-typed states.
 */
package co.selrania.android.mobileservices.location.settings.clients

import android.content.Context

import co.selrania.android.mobileservices.location.settings.IMSSettingsClient
import co.selrania.android.mobileservices.location.settings.compatibility.asHMS
import co.selrania.android.mobileservices.location.settings.compatibility.MSSettingsRequestTask

import com.google.android.gms.location.LocationSettingsRequest
import com.huawei.hms.location.SettingsClient

class HMSSettingsClient(context: Context) : IMSSettingsClient {

    /**
     * Built on the first check rather than at construction, using the captured context.
     */
    private val settingsClient: SettingsClient by lazy {
        SettingsClient(context)
    }

    override fun checkLocationSettings(settingsRequest: LocationSettingsRequest): MSSettingsRequestTask {
        // The request is converted on every call, before the Huawei client sees it.
        val task = settingsClient.checkLocationSettings(settingsRequest.asHMS())

        return MSSettingsRequestTask.fromHMSTask(task)
    }

}
