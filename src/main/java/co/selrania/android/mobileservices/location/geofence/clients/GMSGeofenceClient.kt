/*
 * Wraps a Google Play services geofence as an IMSGeofence, exposing only the Google form of the
 * geofence.
 */
package co.selrania.android.mobileservices.location.geofence.clients

import co.selrania.android.mobileservices.core.extra.MSUnknownServiceHostException
import co.selrania.android.mobileservices.location.geofence.IMSGeofence

import com.google.android.gms.location.Geofence

data class GMSGeofenceClient(override val gmsGeofence: Geofence) : IMSGeofence {

    /**
     * Every read throws, because this wrapper holds no Huawei geofence.
     */
    override val hmsGeofence: com.huawei.hms.location.Geofence
        get() = throw MSUnknownServiceHostException("Geofence")
}
