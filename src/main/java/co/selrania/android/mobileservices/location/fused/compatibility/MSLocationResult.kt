/*
 * Wraps a location result from either the Google or the Huawei service behind one API. Each create
 * overload sets exactly one of the two fields. The getters read whichever field is set, checking
 * Google first. If neither is set, the getters throw IllegalStateException.
 */
package co.selrania.android.mobileservices.location.fused.compatibility

import android.location.Location
import com.google.android.gms.location.LocationResult
import com.huawei.hms.location.LocationResult as LocationResultHMS

/**
 * The constructor is public with null defaults, so MSLocationResult() yields an object whose
 * getters both throw.
 */
class MSLocationResult(
    private val gmsLocationResult: LocationResult? = null,
    private val hmsLocationResult: LocationResultHMS? = null
) {
    companion object {
        private const val NO_SERVICE_MESSAGE = "gmsLocationResult && hmsLocationResult are null. How is that possible?"

        @JvmStatic
        fun create(locationResult: LocationResult) = MSLocationResult(
            gmsLocationResult = locationResult
        )

        @JvmStatic
        fun create(locationResult: LocationResultHMS) = MSLocationResult(
            hmsLocationResult = locationResult
        )
    }

    fun getLastLocation(): Location? {
        // The local copy lets the compiler smart-cast the value to non-null in the branch below.
        val gmsLocationResult = gmsLocationResult
        return when {
            gmsLocationResult != null -> gmsLocationResult.lastLocation
            // This branch is reached only when the Google result is null.
            hmsLocationResult != null ->
                hmsLocationResult.lastLocation
            else -> throw IllegalStateException(NO_SERVICE_MESSAGE)
        }
    }

    fun getLocations(): List<Location> {
        val gmsLocationResult = gmsLocationResult
        return when {
            gmsLocationResult != null -> gmsLocationResult.locations
            hmsLocationResult != null ->
                hmsLocationResult.locations
            else -> throw IllegalStateException(NO_SERVICE_MESSAGE)
        }
    }
}
