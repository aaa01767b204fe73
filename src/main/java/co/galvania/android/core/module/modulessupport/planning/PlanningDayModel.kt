/*
 * One planning day: a Joda date, optional general details and shift, and absences defaulting to an
 * empty list.
 */
package co.galvania.android.core.module.modulessupport.planning

import org.joda.time.DateTime

data class PlanningDayModel(
        val date: DateTime,
        val general: PlanningDayDetailsModel?,
        val shift: ShiftDetailModel?,
        val absences: List<ApiDayResponse.DayAbsencesResponse> = listOf()
)
