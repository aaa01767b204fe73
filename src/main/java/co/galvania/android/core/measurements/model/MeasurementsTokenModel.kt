/*
 * Token response for posting to an Event Hub. It names the namespace and the hub, and reads both
 * expiry values as doubles from snake_case keys.
 */
package co.galvania.android.core.measurements.model

import com.google.gson.annotations.SerializedName

data class MeasurementsTokenModel(
        val token: String,
        @SerializedName("expires_at") val expiresAt: Double,
        @SerializedName("expires_in") val expiresIn: Double,
        val namespace: String,
        @SerializedName("event_hub_name") val eventHubName: String
)
