/*
 * Converts location settings states between the Huawei and Google types by copying the same six
 * flags for GPS, network location and BLE, usable and present.
 */
package co.selrania.android.mobileservices.location.settings.compatibility

import com.google.android.gms.location.LocationSettingsStates
import com.huawei.hms.location.LocationSettingsStates as HMSLocationSettingsStates

/**
 * Used by MSSettingsRequestTask so Huawei success results reach listeners as Google states.
 */
fun HMSLocationSettingsStates.asGMS(): LocationSettingsStates = LocationSettingsStates(
    isGpsUsable,
    isNetworkLocationUsable, isBleUsable,
    isGpsPresent, isNetworkLocationPresent,
    isBlePresent
)

/**
 * All arguments are positional Booleans, so swapping two still compiles but silently exchanges
 * flags.
 */
fun LocationSettingsStates.asHMS() = HMSLocationSettingsStates(
    isGpsUsable,
    isNetworkLocationUsable, isBleUsable,
    isGpsPresent, isNetworkLocationPresent,
    isBlePresent
)
