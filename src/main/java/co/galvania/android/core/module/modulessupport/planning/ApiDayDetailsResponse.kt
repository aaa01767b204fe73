/*
 * Holds one day's working, public-holiday and on-call flags and copies them into a
 * PlanningDayDetailsModel.
 */
package co.galvania.android.core.module.modulessupport.planning

data class ApiDayDetailsResponse(val working_day: Boolean, val public_holiday: Boolean, val on_call: Boolean) {

    fun toDayDetailModel() = PlanningDayDetailsModel(working_day, public_holiday, on_call)

}
