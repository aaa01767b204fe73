/*
 * Holds one shift break as received from the API and copies its four fields unchanged, in order,
 * into a ShiftDetailBreakModel.
 */
package co.galvania.android.core.module.modulessupport.planning

data class ApiShiftDetailBreakModel(
        val earliest_start_time: String,
        val latest_end_time: String,
        val minimum_work_hours: Float,
        val length: Float
) {

    fun toShiftDetailBreakModel() : ShiftDetailBreakModel {
        return ShiftDetailBreakModel(
                earliest_start_time,
                latest_end_time,
                minimum_work_hours,
                length
        )
    }
}
