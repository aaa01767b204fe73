/*
 * Lets a calendar keep at most one day selected by clearing the previously selected day when
 * another is picked.
 */
package co.galvania.android.core.components.calendar.config

import co.galvania.android.core.components.calendar.day.CalendarDay
import co.galvania.android.core.components.calendar.day.CalendarDayView

class CalendarSingleDayViewConfig : ICalendarViewConfig {

    //region FIELDS
    var lastSelectedDay: CalendarDay? = null
    //endregion


    //region ICalendarViewConfig METHODS
    override fun onDaySelected(calendarDayView: CalendarDayView, calendarDay: CalendarDay) {
        // A tap on the same day skips this clear, so the toggle below deselects it on a second
        // tap.
        if (lastSelectedDay != calendarDay) lastSelectedDay?.selected = false

        calendarDay.selected = !calendarDay.selected

        lastSelectedDay = calendarDay
    }
    //endregion

}
