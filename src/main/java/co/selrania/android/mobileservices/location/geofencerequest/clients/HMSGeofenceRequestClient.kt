/*
 * Wraps a Huawei HMS geofence request behind the shared request interface, so callers can read the
 * initial trigger and the geofence list without knowing the host. Asking it for the Google request
 * throws instead of converting.
 */
package co.selrania.android.mobileservices.location.geofencerequest.clients

import co.selrania.android.mobileservices.core.extra.MSUnknownServiceHostException
import co.selrania.android.mobileservices.location.geofence.IMSGeofence
import co.selrania.android.mobileservices.location.geofence.MSGeofence
import co.selrania.android.mobileservices.location.geofencerequest.IMSGeofenceRequest
import com.google.android.gms.location.GeofencingRequest
import com.huawei.hms.location.GeofenceRequest

class HMSGeofenceRequestClient(override val hmsRequest: GeofenceRequest) : IMSGeofenceRequest {
    /**
     * Never converts across hosts: every read throws, so code on the Huawei path must use
     * hmsRequest only.
     */
    override val gmsRequest: GeofencingRequest
        get() = throw MSUnknownServiceHostException("Geofence request")
    /**
     * The Huawei request names this value initConversions, and it is passed through unchanged.
     */
    override val initialTrigger: Int
        get() = hmsRequest.initConversions
    /**
     * Each read maps the HMS geofences again through MSGeofence.create and returns a new list.
     */
    override val geofences: List<IMSGeofence>
        get() = hmsRequest.geofences.map { MSGeofence.create(it) }
}
