package co.selrania.android.mobileservices.location.geofencerequest

import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.core.enums.MSHostMode.GOOGLE_SERVICES
import co.selrania.android.mobileservices.core.enums.MSHostMode.HUAWEI_HMS
import co.selrania.android.mobileservices.core.enums.MSHostMode.UNKNOWN
import co.selrania.android.mobileservices.core.extra.MSUnknownServiceHostException
import co.selrania.android.mobileservices.location.geofence.IMSGeofence
import co.selrania.android.mobileservices.location.geofencerequest.clients.GMSGeofenceRequestClient
import co.selrania.android.mobileservices.location.geofencerequest.clients.HMSGeofenceRequestClient

import com.google.android.gms.location.GeofencingRequest
import com.huawei.hms.location.GeofenceRequest

/**
 * All IMSGeofenceRequest members delegate to client; only toString is overridden here.
 */
class MSGeofenceRequest private constructor(private val client: IMSGeofenceRequest) : IMSGeofenceRequest by client {

    class Builder {

        /**
         * Only the builder for the host mode seen in init is assigned. Touching the other throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var hmsGeofenceRequestBuilder: GeofenceRequest.Builder
        private lateinit var gmsGeofenceRequestBuilder: GeofencingRequest.Builder

        init {
            when (MSCore.getServicesHostMode()) {
                GOOGLE_SERVICES -> gmsGeofenceRequestBuilder = GeofencingRequest.Builder()
                HUAWEI_HMS -> hmsGeofenceRequestBuilder = GeofenceRequest.Builder()
                // Fails at construction, so a Builder never exists without a known host.
                UNKNOWN -> throw MSUnknownServiceHostException("Geofence request.Builder")
            }
        }

        /**
         * Add the specified geofence to this request.
         *
         * @param geofence Geofence to be added to the request.
         */
        fun addGeofence(geofence: IMSGeofence) = this.apply {
            // Host mode is read again on every call and must match the one seen in init. A
            // geofence wrapping the other service throws here.
            when (MSCore.getServicesHostMode()) {
                GOOGLE_SERVICES -> gmsGeofenceRequestBuilder.addGeofence(geofence.gmsGeofence)
                HUAWEI_HMS -> hmsGeofenceRequestBuilder.createGeofence(geofence.hmsGeofence)
                else -> { }
            }
        }

        /**
         * Adds the specified geofences to this request.
         *
         * @param geofences The geofences to add to the request.
         */
        fun addGeofences(geofences: List<IMSGeofence>) = this.apply {
            when (MSCore.getServicesHostMode()) {
                GOOGLE_SERVICES -> gmsGeofenceRequestBuilder.addGeofences(geofences.map { it.gmsGeofence })
                HUAWEI_HMS -> hmsGeofenceRequestBuilder.createGeofenceList(geofences.map { it.hmsGeofence })
                else -> { }
            }
        }

        /**
         * Sets the geofence notification behavior at the conversion if the caller app installed on the device already stays at the conversion location when the geofence notification function is enabled.
         *
         * @param initConversion Specifies the geofence notification behavior at the conversion if the caller app installed on the device already stays at the conversion location when the geofence notification function is enabled.
         */
        fun setInitialTrigger(initConversion: Int) = this.apply {
            when (MSCore.getServicesHostMode()) {
                GOOGLE_SERVICES -> gmsGeofenceRequestBuilder.setInitialTrigger(initConversion)
                // The same Int goes to both services without mapping, so it must be a value the
                // current host accepts.
                HUAWEI_HMS -> hmsGeofenceRequestBuilder.setInitConversions(initConversion)
                else -> { }
            }
        }

        /**
         * Each call builds a new request from the builder's current state and wraps it by its
         * type.
         */
        fun build(): IMSGeofenceRequest = when (MSCore.getServicesHostMode()) {
            GOOGLE_SERVICES -> gmsGeofenceRequestBuilder.build().asMS()
            HUAWEI_HMS -> hmsGeofenceRequestBuilder.build().asMS()
            UNKNOWN -> throw MSUnknownServiceHostException("Geofence request.Builder")
        }
    }

    /**
     * Reports the current host mode, not the type of the wrapped client.
     */
    override fun toString() = "$SERVICE_NAME on [${MSCore.getServicesHostMode().localizedName}]"

    companion object {

        const val SERVICE_NAME = "Geofence request"

        /**
         * The overload picks the client from the argument's type, not from the host mode.
         */
        @JvmStatic
        fun create(request: GeofencingRequest): IMSGeofenceRequest = MSGeofenceRequest(GMSGeofenceRequestClient(request))

        @JvmStatic
        fun create(request: GeofenceRequest): IMSGeofenceRequest = MSGeofenceRequest(HMSGeofenceRequestClient(request))

        @JvmStatic
        fun GeofencingRequest.asMS(): IMSGeofenceRequest = create(this)

        @JvmStatic
        fun GeofenceRequest.asMS(): IMSGeofenceRequest = create(this)
    }
}
