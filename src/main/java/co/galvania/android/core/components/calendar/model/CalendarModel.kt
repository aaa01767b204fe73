/*
 * Holds a calendar as a list of months and finds the entry for a date by first picking months with
 * a matching month and year, then the matching day.
 */
package co.galvania.android.core.components.calendar.model

import co.galvania.android.core.components.calendar.day.CalendarDay
import co.galvania.android.core.components.calendar.month.CalendarMonth
import co.galvania.android.core.utils.isSameDay
import org.joda.time.DateTime

data class CalendarModel(val months: List<CalendarMonth>) {

    fun findDayForDate(requestedDay: DateTime): CalendarDay? {
        requestedDay.withTimeAtStartOfDay()

        // Each month is identified by its first day, so a month with an empty day list makes
        // first() throw.
        val month = months.filter {
            requestedDay.monthOfYear == it.days.first().date.monthOfYear && requestedDay.year == it.days.first().date.year
        }
        val days = arrayListOf<CalendarDay>().also { list ->
            month.forEach { list.addAll(it.days) }
        }
        return days.firstOrNull { it.date.isSameDay(requestedDay) }
    }
}
