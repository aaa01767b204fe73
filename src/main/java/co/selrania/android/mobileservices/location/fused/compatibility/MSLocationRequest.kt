/*
 * Holds location request settings apart from either service, then copies them into a new Google or
 * Huawei request on demand. Every field starts from a fresh Google LocationRequest. A Huawei
 * request built from an untouched MSLocationRequest therefore carries the Google defaults, not
 * Huawei's own. The setters return this for chaining and are the only way to change the fields.
 * asGMS and asHMS read the current values each time, so a setter called later affects only
 * requests built after it.
 */
package co.selrania.android.mobileservices.location.fused.compatibility

import com.google.android.gms.location.LocationRequest
import com.huawei.hms.location.LocationRequest as LocationRequestHMS

/**
 * The constructor is private, so instances come from create().
 */
class MSLocationRequest private constructor() {
    // Default values are taken from a fresh GMS request
    private val gmsLocationRequest = LocationRequest()

    /**
     * Each property is publicly readable but only settable through the matching set method below.
     */
    var expirationTime: Long = gmsLocationRequest.expirationTime
        private set
    var fastestInterval: Long = gmsLocationRequest.fastestInterval
        private set
    var interval: Long = gmsLocationRequest.interval
        private set
    var maxWaitTime: Long = gmsLocationRequest.maxWaitTime
        private set
    var numUpdates: Int = gmsLocationRequest.numUpdates
        private set
    /**
     * The annotation is kept in source only, so any Int is accepted here at runtime.
     */
    @MSLocationRequestPriority
    var priority: Int = gmsLocationRequest.priority
        private set
    var smallestDisplacement: Float = gmsLocationRequest.smallestDisplacement
        private set

    companion object {
        @JvmStatic
        fun create() = MSLocationRequest()
        /**
         * These are the Google constant values, and asHMS passes the same numbers to the Huawei
         * request.
         */
        const val PRIORITY_BALANCED_POWER_ACCURACY = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
        const val PRIORITY_HIGH_ACCURACY = LocationRequest.PRIORITY_HIGH_ACCURACY
        const val PRIORITY_LOW_POWER = LocationRequest.PRIORITY_LOW_POWER
        const val PRIORITY_NO_POWER = LocationRequest.PRIORITY_NO_POWER
    }

    /**
     * The setters do no checks. For example, setInterval(0) stores 0, and that 0 reaches the
     * service's own setter only when asGMS or asHMS is called.
     */
    fun setExpirationTime(expirationTime: Long): MSLocationRequest {
        this.expirationTime = expirationTime
        return this
    }

    fun setFastestInterval(fastestInterval: Long): MSLocationRequest {
        this.fastestInterval = fastestInterval
        return this
    }

    fun setInterval(interval: Long): MSLocationRequest {
        this.interval = interval
        return this
    }

    fun setMaxWaitTime(maxWaitTime: Long): MSLocationRequest {
        this.maxWaitTime = maxWaitTime
        return this
    }

    fun setNumUpdates(numUpdates: Int): MSLocationRequest {
        this.numUpdates = numUpdates
        return this
    }

    fun setPriority(priority: Int): MSLocationRequest {
        this.priority = priority
        return this
    }

    fun setSmallestDisplacement(smallestDisplacement: Float): MSLocationRequest {
        this.smallestDisplacement = smallestDisplacement
        return this
    }

    /**
     * Builds a new request on every call and applies all seven fields, so none of the Google
     * defaults survive unless they were left unchanged here.
     */
    fun asGMS(): LocationRequest = LocationRequest()
            .setExpirationTime(expirationTime)
            .setFastestInterval(fastestInterval)
            .setInterval(interval)
            .setMaxWaitTime(maxWaitTime)
            .setNumUpdates(numUpdates)
            .setPriority(priority)
            .setSmallestDisplacement(smallestDisplacement)

    /**
     * The Huawei request gets the same seven values in the same order, including the priority
     * taken from the Google constants.
     */
    fun asHMS(): LocationRequestHMS = LocationRequestHMS()
            .setExpirationTime(expirationTime)
            .setFastestInterval(fastestInterval)
            .setInterval(interval)
            .setMaxWaitTime(maxWaitTime)
            .setNumUpdates(numUpdates)
            .setPriority(priority)
            .setSmallestDisplacement(smallestDisplacement)
}
