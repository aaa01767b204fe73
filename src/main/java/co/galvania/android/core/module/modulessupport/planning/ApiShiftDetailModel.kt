/*
 * Holds a shift's details as received from the API and converts them to a ShiftDetailModel,
 * copying every field unchanged except breaks, which are each converted.
 */
package co.galvania.android.core.module.modulessupport.planning

import java.util.Date

data class ApiShiftDetailModel(
        val date: Date,
        val earliest_start_time: String?,
        val latest_start_time: String,
        val earliest_end_time: String?,
        val latest_end_time: String,
        val total_work_hours: Float,
        val can_swap: Boolean,
        val breaks: List<ApiShiftDetailBreakModel>,
        val id: String
) {

    fun toShiftDetailModel() : ShiftDetailModel {
        // Shadows the property, so the constructor call below receives the converted list rather
        // than the API models.
        val breaks = breaks.map { it.toShiftDetailBreakModel() }
        return ShiftDetailModel(
          date,
          earliest_start_time,
          latest_start_time,
          earliest_end_time,
          latest_end_time,
          total_work_hours,
          can_swap,
          breaks,
          id
        )
    }
}
