/*
 * Backend-neutral contract for checking location settings, taking a Google-typed request and
 * returning a wrapper task usable on either backend.
 */
package co.selrania.android.mobileservices.location.settings

import co.selrania.android.mobileservices.location.settings.compatibility.MSSettingsRequestTask

import com.google.android.gms.location.LocationSettingsRequest

interface IMSSettingsClient {
    fun checkLocationSettings(settingsRequest: LocationSettingsRequest): MSSettingsRequestTask
}
