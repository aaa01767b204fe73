/*
 * Gson model of one shift day: its date, work or free type, optional name and minute total, and
 * optional list of periods.
 */
package co.galvania.android.shiftnext.api.models

import com.google.gson.annotations.SerializedName

data class ShiftDayModel(
    val id: String,
    val date: String,
    val type: ShiftDayType,
    @SerializedName("shift_day_name") val shiftDayName: String?,
    @SerializedName("total_work_minutes") val totalWorkMinutes: Int?,
    val periods: List<ShiftDayPeriodModel>?,
)
