/*
 * One labelled period within a shift day, decoded by Gson; its end time and length may be null.
 */
package co.galvania.android.shiftnext.api.models

import com.google.gson.annotations.SerializedName

data class ShiftDayPeriodModel(
    val label: String,
    @SerializedName("start_time") val startTime: String,
    @SerializedName("end_time") val endTime: String?,
    val length: Int?,
)
