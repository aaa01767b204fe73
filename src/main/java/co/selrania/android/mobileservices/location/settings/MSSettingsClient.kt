/*
 * Picks a backend settings client from the host mode that MSCore reports and exposes it through
 * IMSSettingsClient by delegation, so every call goes straight to the chosen client. The
 * constructor is private, so instances come only from getSettingsClient.
 */
package co.selrania.android.mobileservices.location.settings

import android.content.Context

import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.core.enums.MSHostMode
import co.selrania.android.mobileservices.location.settings.clients.GMSSettingsClient
import co.selrania.android.mobileservices.location.settings.clients.HMSSettingsClient

/**
 * SettingsClient
 *
 * Checks the settings which affect location services.
 */
class MSSettingsClient private constructor(settingsClient: IMSSettingsClient): IMSSettingsClient by settingsClient {

    /**
     * Rereads the host mode on each call, so it shows the current mode rather than the one used
     * when the delegate was chosen.
     */
    override fun toString(): String {
        return "$SERVICE_NAME on [${MSCore.getServicesHostMode().getLocalizedName()}]"
    }

    companion object {

        const val SERVICE_NAME = "Settings Client"

        @JvmStatic
        fun getSettingsClient(context: Context): MSSettingsClient {
            // The delegate is fixed here once; a later change of host mode does not switch it. Any
            // mode other than the two handled throws RuntimeException.
            return MSSettingsClient(when (MSCore.getServicesHostMode()) {
                MSHostMode.GOOGLE_SERVICES -> GMSSettingsClient(context)
                MSHostMode.HUAWEI_HMS -> HMSSettingsClient(context)
                else -> throw RuntimeException("Unable to find any available Location provider client")
            })
        }
    }
}
