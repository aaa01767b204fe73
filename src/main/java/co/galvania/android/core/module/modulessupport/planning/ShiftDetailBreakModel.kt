/*
 * One shift break: a time window held as strings, plus minimumWorkHours and length as floats.
 */
package co.galvania.android.core.module.modulessupport.planning

data class ShiftDetailBreakModel(
        val earliestStartTime: String,
        val latestEndTime: String,
        val minimumWorkHours: Float,
        val length: Float
)
