/*
 * Implements the geofencing operations on Google Play services by passing each call to a lazily
 * obtained GeofencingClient. Each method starts the Play services task, and only when an
 * MSSimpleTask is supplied does it link the two through MSSimpleTask.asMS. Without one, the call
 * is still made but its outcome is not reported.
 */
package co.selrania.android.mobileservices.location.geofencing.clients

import android.app.PendingIntent
import android.content.Context
import co.selrania.android.mobileservices.core.compatibility.MSSimpleTask
import co.selrania.android.mobileservices.location.geofencerequest.IMSGeofenceRequest
import co.selrania.android.mobileservices.location.geofencing.IMSGeofencingClient
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.LocationServices

class GMSGeofencingClient(context: Context) : IMSGeofencingClient {
    /**
     * Fetched on first use, so building the wrapper does not touch Play services; the context is
     * captured for that first call.
     */
    private val geofencing: GeofencingClient by lazy {
        LocationServices.getGeofencingClient(context)
    }

    override fun addGeofences(
        request: IMSGeofenceRequest,
        intent: PendingIntent,
        task: MSSimpleTask<Void>?) {
        // Reads gmsRequest, which throws when given a request that wraps the Huawei type.
        val geofenceTask = geofencing.addGeofences(request.gmsRequest, intent)
        task?.let { MSSimpleTask.asMS(geofenceTask, it) }
    }

    override fun removeGeofences(
        pendingIntent: PendingIntent,
        task: MSSimpleTask<Void>?) {
        val geofenceTask = geofencing.removeGeofences(pendingIntent)
        task?.let { MSSimpleTask.asMS(geofenceTask, it) }
    }

    override fun removeGeofences(
        geofences: List<String>,
        task: MSSimpleTask<Void>?) {
        // Removes by the string list through the Play services overload that takes a list.
        val geofenceTask = geofencing.removeGeofences(geofences)
        task?.let { MSSimpleTask.asMS(geofenceTask, it) }
    }
}
