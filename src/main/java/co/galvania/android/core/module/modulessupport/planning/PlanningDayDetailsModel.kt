/*
 * Holds three flags for a planning day: working day, public holiday and on call.
 */
package co.galvania.android.core.module.modulessupport.planning

data class PlanningDayDetailsModel(
        val isWorkingDay: Boolean,
        val isPublicHoliday: Boolean,
        val onCall: Boolean
)
