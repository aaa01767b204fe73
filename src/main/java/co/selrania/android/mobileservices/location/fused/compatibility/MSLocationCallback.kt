/*
 * Lets one listener receive location updates from either the Google or the Huawei location
 * service. asGMS and asHMS wrap this interface in that service's callback class. Incoming
 * availability becomes an MSLocationAvailability and incoming results become an MSLocationResult,
 * which are then passed to the two abstract methods here.
 */
package co.selrania.android.mobileservices.location.fused.compatibility

import co.selrania.android.mobileservices.location.model.MSLocationAvailability
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult

interface MSLocationCallback {
    fun onLocationAvailability(availability: MSLocationAvailability)
    fun onLocationResult(result: MSLocationResult)

    /**
     * Each call builds a new anonymous object rather than returning a cached one, so two calls
     * give two distinct callbacks.
     */
    fun asGMS() = object : LocationCallback() {
        override fun onLocationAvailability(locationAvailability: LocationAvailability?) {
            // A null availability is reported as not available, and the second argument is true in
            // every case.
            this@MSLocationCallback.onLocationAvailability(MSLocationAvailability(locationAvailability?.isLocationAvailable ?: false, true))
            super.onLocationAvailability(locationAvailability)
        }

        override fun onLocationResult(locationResult: LocationResult?) {
            // A null result is dropped, so the interface's onLocationResult only ever receives a
            // wrapped non-null result.
            locationResult?.let { this@MSLocationCallback.onLocationResult(MSLocationResult.create(it)) }
            super.onLocationResult(locationResult)
        }
    }

    fun asHMS() = object : com.huawei.hms.location.LocationCallback() {
        override fun onLocationAvailability(locationAvailability: com.huawei.hms.location.LocationAvailability?) {
            this@MSLocationCallback.onLocationAvailability(MSLocationAvailability(locationAvailability?.isLocationAvailable ?: false, true))
            super.onLocationAvailability(locationAvailability)
        }

        override fun onLocationResult(locationResult: com.huawei.hms.location.LocationResult?) {
            locationResult?.let { this@MSLocationCallback.onLocationResult(MSLocationResult.create(it)) }
            super.onLocationResult(locationResult)
        }
    }
}
