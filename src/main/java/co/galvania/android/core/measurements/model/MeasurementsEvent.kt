/*
 * One measurement event: publisher, customer and entity details, a name, optional data and a
 * timestamp. Snake_case JSON keys come from SerializedName, and the other fields keep their
 * property names.
 */
package co.galvania.android.core.measurements.model

import com.google.gson.annotations.SerializedName

import org.joda.time.DateTime

data class MeasurementsEvent(
        @SerializedName("service_uuid") val serviceUuid: String,
        @SerializedName("publisher_id") val publisherId: String,
        @SerializedName("publisher_version") val publisherVersion: String,
        val customer: String,
        val entity: String,
        @SerializedName("event_name") val eventName: String,
        val data: Map<String, Any>?,
        @SerializedName("event_date_time") val eventDateTime: DateTime
)
