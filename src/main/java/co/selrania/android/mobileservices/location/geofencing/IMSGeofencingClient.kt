/*
 * Declares the host-independent geofencing operations: registering a request against a
 * PendingIntent, and removing geofences either by that intent or by a list of strings.
 */
package co.selrania.android.mobileservices.location.geofencing

import android.app.PendingIntent
import co.selrania.android.mobileservices.core.compatibility.MSSimpleTask
import co.selrania.android.mobileservices.location.geofencerequest.IMSGeofenceRequest

interface IMSGeofencingClient {
    /**
     * The optional task receives the outcome, and passing null starts the operation without any
     * result callback.
     */
    fun addGeofences(request: IMSGeofenceRequest, intent: PendingIntent, task: MSSimpleTask<Void>? = null)
    fun removeGeofences(pendingIntent: PendingIntent, task: MSSimpleTask<Void>? = null)
    fun removeGeofences(geofences: List<String>, task: MSSimpleTask<Void>? = null)
}
