/*
 * Chooses the geofencing implementation for the current services host and wraps it in a delegating
 * client, caching the most recent wrapper through a weak reference. create returns the cached
 * client while it is still reachable and otherwise builds a new one from MSCore.servicesHostMode.
 * The init block stores each new wrapper as the cached instance, and every operation forwards to
 * the delegate unchanged.
 */
package co.selrania.android.mobileservices.location.geofencing

import android.app.PendingIntent
import android.content.Context
import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.core.compatibility.MSSimpleTask
import co.selrania.android.mobileservices.core.enums.MSHostMode
import co.selrania.android.mobileservices.core.extra.MSUnknownServiceHostException
import co.selrania.android.mobileservices.location.geofencerequest.IMSGeofenceRequest
import co.selrania.android.mobileservices.location.geofencing.clients.GMSGeofencingClient
import co.selrania.android.mobileservices.location.geofencing.clients.HMSGeofencingClient
import java.lang.ref.WeakReference

class MSGeofencingClient private constructor(private val delegate: IMSGeofencingClient)
    : IMSGeofencingClient {

    companion object {
        const val SERVICE_NAME = "Geofencing client"

        /**
         * Held weakly, so the cached client can be garbage collected once no caller keeps it,
         * after which create builds a fresh one.
         */
        private var instance: WeakReference<IMSGeofencingClient>? = null

        @JvmStatic
        fun create(context: Context): IMSGeofencingClient {
            // A cached client is returned even if the host mode or the context has changed since
            // it was built.
            return instance?.get() ?: createClient(context)
        }

        private fun createClient(context: Context): IMSGeofencingClient {
            // Any host mode other than these two throws MSUnknownServiceHostException carrying
            // SERVICE_NAME.
            return when (MSCore.servicesHostMode) {
                MSHostMode.GOOGLE_SERVICES -> MSGeofencingClient(GMSGeofencingClient(context))
                MSHostMode.HUAWEI_HMS -> MSGeofencingClient(HMSGeofencingClient(context))
                else -> throw MSUnknownServiceHostException(SERVICE_NAME)
            }
        }
    }

    /**
     * Runs for every constructed wrapper, and that is how the result of createClient becomes the
     * cached instance.
     */
    init {
        instance = WeakReference(this)
    }

    override fun toString(): String {
        return "$SERVICE_NAME on [${MSCore.servicesHostMode.localizedName}]"
    }

    override fun addGeofences(
        request: IMSGeofenceRequest,
        intent: PendingIntent,
        task: MSSimpleTask<Void>?) = delegate.
    addGeofences(request, intent, task)

    override fun removeGeofences(
        pendingIntent: PendingIntent,
        task: MSSimpleTask<Void>?) = delegate.
    removeGeofences(pendingIntent, task)

    override fun removeGeofences(
        geofences: List<String>,
        task: MSSimpleTask<Void>?) = delegate.
    removeGeofences(geofences, task)
}
