/*
 * One Event Hub message, whose body is serialized under the JSON key Body.
 */
package co.galvania.android.core.measurements.model

import com.google.gson.annotations.SerializedName

data class EventHubData(@SerializedName("Body") val body: String)
