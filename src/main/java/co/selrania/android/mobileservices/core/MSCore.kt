package co.selrania.android.mobileservices.core

import android.content.Context
import co.selrania.android.mobileservices.core.enums.MSHostMode
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.huawei.hms.api.HuaweiApiAvailability

/**
 * Finds out once, at application start, which mobile services the device offers. Google Play
 * services are preferred when both are there; with neither the host mode is UNKNOWN, and the
 * clients that need one throw MSUnknownServiceHostException.
 */
object MSCore {

    var isInitialized: Boolean = false
        private set

    var servicesHostMode: MSHostMode = MSHostMode.UNKNOWN
        private set

    @JvmName("servicesHostMode")
    fun getServicesHostMode(): MSHostMode = servicesHostMode

    @JvmStatic
    fun initMobileServices(context: Context) {
        servicesHostMode = when {
            GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS ->
                MSHostMode.GOOGLE_SERVICES
            HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context) ==
                    com.huawei.hms.api.ConnectionResult.SUCCESS -> MSHostMode.HUAWEI_HMS
            else -> MSHostMode.UNKNOWN
        }
        isInitialized = true
    }
}
