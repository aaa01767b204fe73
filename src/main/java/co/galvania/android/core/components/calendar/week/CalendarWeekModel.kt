/*
 * Holds a week's days in order, one per day view.
 */
package co.galvania.android.core.components.calendar.week

import co.galvania.android.core.components.calendar.day.CalendarDay

data class CalendarWeekModel (
    val days: List<CalendarDay> = emptyList()
)
