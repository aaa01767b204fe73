/*
 * Holds one illness period from the API and converts it into the map shape that is sent to the
 * React Native side with events.
 */
package co.galvania.android.illness.api.models

import co.galvania.android.core.extensions.toCamelCase

import com.google.gson.annotations.SerializedName

data class IllnessPeriodModel(
        @SerializedName("id")
        val illnessId: String,
        @SerializedName("start_date")
        val startDate: String,
        @SerializedName("end_date")
        val endDate: String?,
        @SerializedName("actions")
        val actions: List<IllnessActionModel>?,
        @SerializedName("additional_details")
        val additionalDetails: Any?
) {
    /**
     * Optional fields that are null are left out rather than stored as null. Each action becomes a
     * map of type, completedAt and required, where completedAt itself may be null. The whole map
     * is passed through toCamelCase(true) and returned nested under the single key "data".
     */
    fun convertForRn() : Map<String, Any> {
       val map = mutableMapOf<String, Any?>()
        map["illnessId"] = this.illnessId
        map["startDate"] = this.startDate

        if (this.endDate != null) {
            map["endDate"] = this.endDate
        }

        if (this.additionalDetails != null) {
            map["additionalDetails"] = this.additionalDetails
        }

        if (this.actions != null) {
            map["actions"] = this.actions.map {
                hashMapOf(
                        "type" to it.type,
                        "completedAt" to it.completedAt,
                        "required" to it.required
                )
            }
        }
        return hashMapOf("data" to (map.toCamelCase(true)))
    }
}
