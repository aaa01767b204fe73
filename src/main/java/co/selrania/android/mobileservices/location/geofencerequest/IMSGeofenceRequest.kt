/*
 * Describes a geofence request that holds its geofences and initial trigger, and exposes the
 * Google or Huawei platform request.
 */
package co.selrania.android.mobileservices.location.geofencerequest

import co.selrania.android.mobileservices.location.geofence.IMSGeofence

import com.google.android.gms.location.GeofencingRequest
import com.huawei.hms.location.GeofenceRequest

interface IMSGeofenceRequest {

    val geofences: List<IMSGeofence>

    val initialTrigger: Int

    val gmsRequest: GeofencingRequest

    val hmsRequest: GeofenceRequest
}
