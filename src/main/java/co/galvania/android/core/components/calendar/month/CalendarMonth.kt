/*
 * Holds one month's days and reports whether any of them falls on the same day as a date.
 */
package co.galvania.android.core.components.calendar.month

import co.galvania.android.core.components.calendar.day.CalendarDay
import co.galvania.android.core.utils.isSameDay
import org.joda.time.DateTime

class CalendarMonth(val days: List<CalendarDay>) {

    fun containsDay(day: DateTime): Boolean {
        return days.any { it.date.isSameDay(day) }
    }
}
