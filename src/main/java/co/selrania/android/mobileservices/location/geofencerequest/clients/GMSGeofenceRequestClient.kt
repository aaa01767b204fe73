/*
 * Wraps a Google Play services geofencing request behind the shared request interface, so callers
 * can read the initial trigger and the geofence list without knowing the host. Asking it for the
 * Huawei request throws instead of converting.
 */
package co.selrania.android.mobileservices.location.geofencerequest.clients

import co.selrania.android.mobileservices.core.extra.MSUnknownServiceHostException
import co.selrania.android.mobileservices.location.geofence.IMSGeofence
import co.selrania.android.mobileservices.location.geofence.MSGeofence
import co.selrania.android.mobileservices.location.geofencerequest.IMSGeofenceRequest
import com.google.android.gms.location.GeofencingRequest
import com.huawei.hms.location.GeofenceRequest

class GMSGeofenceRequestClient(override val gmsRequest: GeofencingRequest) : IMSGeofenceRequest{
    /**
     * Never converts across hosts: every read throws, so code on the Google path must use
     * gmsRequest only.
     */
    override val hmsRequest: GeofenceRequest
        get() = throw MSUnknownServiceHostException("Geofence request")
    override val initialTrigger: Int
        get() = gmsRequest.initialTrigger
    /**
     * Each read maps the Play services geofences again through MSGeofence.create and returns a new
     * list.
     */
    override val geofences: List<IMSGeofence>
        get() = gmsRequest.geofences.map { MSGeofence.create(it) }
}
