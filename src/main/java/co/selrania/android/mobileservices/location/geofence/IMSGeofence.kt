/*
 * Exposes a single geofence both as a Google object and as a Huawei object.
 */
package co.selrania.android.mobileservices.location.geofence

import com.google.android.gms.location.Geofence
import com.huawei.hms.location.Geofence as GeofenceHMS

interface IMSGeofence {
    val gmsGeofence: Geofence
    val hmsGeofence: GeofenceHMS
}
