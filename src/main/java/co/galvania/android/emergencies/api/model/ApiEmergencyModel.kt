/*
 * Holds one emergency as returned by the detail endpoints.
 */
package co.galvania.android.emergencies.api.model

import org.joda.time.DateTime

data class ApiEmergencyModel(
    val id: Int,
    val title: String,
    val content: String,
    val published_at: DateTime
)
