package co.selrania.android.mobileservices.location.geofence

import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.core.enums.MSHostMode
import co.selrania.android.mobileservices.core.extra.MSUnknownServiceHostException
import co.selrania.android.mobileservices.location.geofence.clients.GMSGeofenceClient
import co.selrania.android.mobileservices.location.geofence.clients.HMSGeofenceClient
import com.google.android.gms.location.Geofence

/**
 * Defines coverage area for your app in geographic terms.
 */
class MSGeofence private constructor(client: IMSGeofence) : IMSGeofence by client {
    /**
     * These factories pick the client from the geofence's own type, not from the current host
     * mode.
     */
    companion object {

        /**
         * The service SERVICE_NAME.
         */
        const val SERVICE_NAME = "Geofence"

        /**
         * Creates a MSGeofence instance from the passed-in Geofence parameter.
         *
         * @param geofence The Geofence object to be used under-the-hood.
         * @return Returns a compatible MSGeofence instance.
         */
        @JvmStatic
        fun create(geofence: Geofence): IMSGeofence =
            MSGeofence(GMSGeofenceClient(geofence))

        /**
         * Creates a MSGeofence instance from the passed-in Geofence parameter.
         *
         * @param geofence The Geofence object to be used under-the-hood.
         * @return Returns a compatible MSGeofence instance.
         */
        @JvmStatic
        fun create(geofence: com.huawei.hms.location.Geofence): IMSGeofence =
            MSGeofence(HMSGeofenceClient(geofence))

        /**
         * Casts a Google Geofence instance to an MSGeofence instance.
         *
         * @receiver The Geofence object to be used under-the-hood.
         * @return Returns a compatible MSGeofence instance.
         */
        @JvmStatic
        fun Geofence.asMS(): IMSGeofence = create(this)

        /**
         * Casts a Huawei Geofence instance to an MSGeofence instance.
         *
         * @receiver The Geofence object to be used under-the-hood.
         * @return Returns a compatible MSGeofence instance.
         */
        @JvmStatic
        fun com.huawei.hms.location.Geofence.asMS(): IMSGeofence = create(this)
    }

    /**
     * Helper class to build [MSGeofence]
     */
    class Builder {
        private lateinit var gmsGeofenceBuilder: Geofence.Builder
        private lateinit var hmsGeofenceBuilder: com.huawei.hms.location.Geofence.Builder

        /**
         * Host mode is read once here and only the matching builder is initialized, so it must not
         * change while this builder is in use. Otherwise a setter or build() reaches the other
         * lateinit builder and throws UninitializedPropertyAccessException.
         */
        init {
            when (MSCore.getServicesHostMode()) {
                MSHostMode.GOOGLE_SERVICES -> gmsGeofenceBuilder =
                    Geofence.Builder()
                MSHostMode.HUAWEI_HMS -> hmsGeofenceBuilder =
                    com.huawei.hms.location.Geofence.Builder()
                // An unknown host fails at construction, so no builder exists with neither field
                // set.
                MSHostMode.UNKNOWN -> throw MSUnknownServiceHostException("Geofence.Builder")
            }
        }

        /**
         * Sets the identifier of the geofence.
         *
         * @param requestId The id for this Geofence.  This is what you will get back in your
         * Geofence transition handler intent.
         * @return [MSGeofence.Builder] instance
         */
        fun setRequestId(requestId: String): MSGeofence.Builder {
            when (MSCore.getServicesHostMode()) {
                MSHostMode.GOOGLE_SERVICES -> gmsGeofenceBuilder.setRequestId(requestId)
                // HMS names this field the unique id; the same string is passed through unchanged.
                MSHostMode.HUAWEI_HMS -> hmsGeofenceBuilder.setUniqueId(requestId)
                // Reached only if the host mode becomes UNKNOWN after construction; the value is
                // then dropped silently, and build() throws.
                MSHostMode.UNKNOWN -> Unit
            }
            return this
        }

        /**
         * Sets the transition types of interest.
         * Alerts are only generated for these transition.
         *
         * @param transitionTypes transition type int
         * @return [MSGeofence.Builder] instance
         */
        fun setTransitionTypes(transitionTypes: Int): MSGeofence.Builder {
            when (MSCore.getServicesHostMode()) {
                MSHostMode.GOOGLE_SERVICES -> gmsGeofenceBuilder.setTransitionTypes(transitionTypes)
                // The int is forwarded unchanged as the HMS conversions value, with no translation
                // between the two platforms.
                MSHostMode.HUAWEI_HMS -> hmsGeofenceBuilder.setConversions(transitionTypes)
                MSHostMode.UNKNOWN -> Unit
            }
            return this
        }

        /**
         * Sets the length of time in milliseconds that this geofence will be considered valid.
         *
         * @param duration expiration in milliseconds
         * @return [MSGeofence.Builder] instance
         */
        fun setExpirationDuration(duration: Long): MSGeofence.Builder {
            when (MSCore.getServicesHostMode()) {
                MSHostMode.GOOGLE_SERVICES -> gmsGeofenceBuilder.setExpirationDuration(duration)
                // The duration is forwarded unchanged, in milliseconds, as the HMS valid-continue
                // time.
                MSHostMode.HUAWEI_HMS -> hmsGeofenceBuilder.setValidContinueTime(duration)
                MSHostMode.UNKNOWN -> Unit
            }
            return this
        }

        /**
         * Sets the desired [latitude, longitude] for a geofence's center and radius in meters.
         *
         * @param latitude  latitude in degrees
         * @param longitude longitude in degrees
         * @param radius    radius in meters
         * @return [MSGeofence.Builder] instance
         */
        fun setCircularRegion(
            latitude: Double,
            longitude: Double,
            radius: Float
        ): MSGeofence.Builder {
            when (MSCore.getServicesHostMode()) {
                MSHostMode.GOOGLE_SERVICES -> gmsGeofenceBuilder.setCircularRegion(
                    latitude,
                    longitude,
                    radius
                )
                // HMS calls a circular region a round area; latitude, longitude and radius are
                // passed through as given.
                MSHostMode.HUAWEI_HMS -> hmsGeofenceBuilder.setRoundArea(
                    latitude,
                    longitude,
                    radius
                )
                MSHostMode.UNKNOWN -> Unit
            }
            return this
        }

        /**
         * Sets the delay between Geofence transition events and the Notification
         * being sent in milliseconds.
         *
         * @param responsiveness expected notification responsiveness of the geofence
         * @return [MSGeofence.Builder] instance
         */
        fun setNotificationResponsiveness(responsiveness: Int): MSGeofence.Builder {
            when (MSCore.getServicesHostMode()) {
                MSHostMode.GOOGLE_SERVICES -> gmsGeofenceBuilder.setNotificationResponsiveness(
                    responsiveness
                )
                // The value is forwarded unchanged as the HMS notification interval.
                MSHostMode.HUAWEI_HMS -> hmsGeofenceBuilder.setNotificationInterval(
                    responsiveness
                )
                MSHostMode.UNKNOWN -> Unit
            }
            return this
        }

        /**
         * Sets the delay in milliseconds after the user enters the geofence before
         * dwell events are generated.
         *
         * @param delay dwell delay time interval in milliseconds
         * @return [MSGeofence.Builder] instance
         */
        fun setLoiteringDelay(delay: Int): MSGeofence.Builder {
            when (MSCore.getServicesHostMode()) {
                MSHostMode.GOOGLE_SERVICES -> gmsGeofenceBuilder.setLoiteringDelay(delay)
                // The value is forwarded unchanged as the HMS dwell delay time.
                MSHostMode.HUAWEI_HMS -> hmsGeofenceBuilder.setDwellDelayTime(delay)
                MSHostMode.UNKNOWN -> Unit
            }
            return this
        }

        /**
         * Creates a MSGeofence object from the builder parameters.
         *
         * @return [IMSGeofence] instance
         */
        fun build(): IMSGeofence {
            // This wraps the platform geofence through the companion factories, so the result is
            // the same as calling create() directly.
            return when (MSCore.getServicesHostMode()) {
                MSHostMode.GOOGLE_SERVICES -> gmsGeofenceBuilder.build().asMS()
                MSHostMode.HUAWEI_HMS -> hmsGeofenceBuilder.build().asMS()
                MSHostMode.UNKNOWN -> throw MSUnknownServiceHostException("Geofence.Builder")
            }
        }
    }

    /**
     * This reports the current host mode, not which client was wrapped. A Google geofence created
     * while the host is HMS still prints the HMS name.
     */
    override fun toString(): String {
        return "Geofence on [${MSCore.getServicesHostMode().localizedName}]"
    }
}
