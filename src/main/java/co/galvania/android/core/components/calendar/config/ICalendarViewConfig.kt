/*
 * Contract for reacting to the selection of a day, given its view and model.
 */
package co.galvania.android.core.components.calendar.config

import co.galvania.android.core.components.calendar.day.CalendarDay
import co.galvania.android.core.components.calendar.day.CalendarDayView

interface ICalendarViewConfig {

    fun onDaySelected(calendarDayView: CalendarDayView, calendarDay: CalendarDay)

}
