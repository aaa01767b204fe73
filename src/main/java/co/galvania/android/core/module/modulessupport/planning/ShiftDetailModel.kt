/*
 * One shift on a java.util.Date with string start and end windows, total work hours, a swap flag,
 * breaks and an id.
 */
package co.galvania.android.core.module.modulessupport.planning

import java.util.Date

data class ShiftDetailModel(
        val date: Date,
        val earliestStartTime: String?,
        val latestStartTime: String,
        val earliestEndTime: String?,
        val latestEndTime: String,

        val totalWorkHours: Float,



        val canSwap: Boolean,

        val breaks: List<ShiftDetailBreakModel>,


        val id: String
)
