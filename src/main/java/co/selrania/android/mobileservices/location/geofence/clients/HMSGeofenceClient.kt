/*
 * Wraps a Huawei HMS geofence as an IMSGeofence, exposing only the Huawei form of the geofence.
 */
package co.selrania.android.mobileservices.location.geofence.clients

import co.selrania.android.mobileservices.core.extra.MSUnknownServiceHostException
import co.selrania.android.mobileservices.location.geofence.IMSGeofence

import com.huawei.hms.location.Geofence

class HMSGeofenceClient(override val hmsGeofence: Geofence) : IMSGeofence {

    /**
     * Every read throws, because this wrapper holds no Google geofence.
     */
    override val gmsGeofence: com.google.android.gms.location.Geofence
        get() = throw MSUnknownServiceHostException("Geofence")
}
