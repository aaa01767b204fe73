/*
 * Implements the geofencing operations on Huawei HMS by passing each call to a lazily obtained
 * GeofenceService. Each method starts the HMS task, and only when an MSSimpleTask is supplied does
 * it link the two through MSSimpleTask.asMS. Without one, the call is still made but its outcome
 * is not reported.
 */
package co.selrania.android.mobileservices.location.geofencing.clients

import android.app.PendingIntent
import android.content.Context
import co.selrania.android.mobileservices.core.compatibility.MSSimpleTask
import co.selrania.android.mobileservices.location.geofencerequest.IMSGeofenceRequest
import co.selrania.android.mobileservices.location.geofencing.IMSGeofencingClient
import com.huawei.hms.location.GeofenceService
import com.huawei.hms.location.LocationServices

class HMSGeofencingClient(context: Context) : IMSGeofencingClient {
    /**
     * Fetched on first use, so building the wrapper does not touch HMS; the context is captured
     * for that first call.
     */
    private val geofencing: GeofenceService by lazy {
        LocationServices.getGeofenceService(context)
    }

    override fun addGeofences(
        request: IMSGeofenceRequest,
        intent: PendingIntent,
        task: MSSimpleTask<Void>?) {
        // createGeofenceList is the HMS call that adds geofences, and reading hmsRequest throws
        // for a Google-backed request.
        val geofenceTask = geofencing.createGeofenceList(request.hmsRequest, intent)
        task?.let { MSSimpleTask.asMS(geofenceTask, it) }
    }

    override fun removeGeofences(
        pendingIntent: PendingIntent,
        task: MSSimpleTask<Void>?) {
        // deleteGeofenceList takes either the PendingIntent here or the string list below.
        val geofenceTask = geofencing.deleteGeofenceList(pendingIntent)
        task?.let { MSSimpleTask.asMS(geofenceTask, it) }
    }

    override fun removeGeofences(
        geofences: List<String>,
        task: MSSimpleTask<Void>?) {
        val geofenceTask = geofencing.deleteGeofenceList(geofences)
        task?.let { MSSimpleTask.asMS(geofenceTask, it) }
    }
}
