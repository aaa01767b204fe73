/*
 * Wraps either a Huawei or a Google location-settings task behind one listener API that reports
 * Google types. The constructor is private and each factory sets only one task, so the other stays
 * null and the safe calls skip it. Huawei success responses are converted with asGMS, and Google
 * failure listeners are adapted with asHMS.
 */
package co.selrania.android.mobileservices.location.settings.compatibility

import co.selrania.android.mobileservices.core.compatibility.asHMS

import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.LocationSettingsStates
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.huawei.hmf.tasks.Task
import com.huawei.hms.location.LocationSettingsResponse as HMSLocationSettingsResponse

class MSSettingsRequestTask private constructor(
    private val hmsTask: Task<HMSLocationSettingsResponse>? = null,
    private val gmsTask: com.google.android.gms.tasks.Task<LocationSettingsResponse>? = null,
) {

    /**
     * Returns this so listener registrations can be chained.
     */
    fun addOnSuccessListener(listener: OnSuccessListener<LocationSettingsStates>): MSSettingsRequestTask {
        // Converts the Huawei states, so one Google-typed listener serves both backends.
        hmsTask?.addOnSuccessListener { response ->
            listener.onSuccess(response.locationSettingsStates.asGMS())
        }

        gmsTask?.addOnSuccessListener { locationSettingsResponse ->
            listener.onSuccess(locationSettingsResponse.locationSettingsStates)
        }

        return this
    }

    fun addOnFailureListener(onFailureListener: OnFailureListener): MSSettingsRequestTask {
        // The Google failure listener is adapted to Huawei's listener type before attaching.
        hmsTask?.addOnFailureListener(onFailureListener.asHMS())
        gmsTask?.addOnFailureListener(onFailureListener)

        return this
    }

    companion object {
        @JvmStatic
        fun fromHMSTask(task: Task<HMSLocationSettingsResponse>): MSSettingsRequestTask {
            return MSSettingsRequestTask(hmsTask = task)
        }

        @JvmStatic
        fun fromGMSTask(task: com.google.android.gms.tasks.Task<LocationSettingsResponse>): MSSettingsRequestTask {
            return MSSettingsRequestTask(gmsTask = task)
        }
    }

}
