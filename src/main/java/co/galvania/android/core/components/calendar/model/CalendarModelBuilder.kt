package co.galvania.android.core.components.calendar.model

import co.galvania.android.core.components.calendar.day.CalendarDay
import co.galvania.android.core.components.calendar.month.CalendarMonth
import co.galvania.android.core.utils.withEndOfDay
import org.joda.time.DateTime
import org.joda.time.Months

class CalendarModelBuilder {

    private var startDate: DateTime? = null
    private var endDate: DateTime? = null

    fun range(
        startDate: DateTime,
        endDate: DateTime
    ): CalendarModelBuilder {
        // Days are normalized to whole days: the start to its first instant and the end to its
        // last.
        this.startDate = startDate.withTimeAtStartOfDay()
        this.endDate = endDate.withEndOfDay()
        return this
    }

    /**
     * Throws unless range has been called first.
     */
    fun build(): CalendarModel {
        val startDate = startDate
        val endDate = endDate
        // the startdate and enddate must be set
        if (startDate == null || endDate == null) throw IllegalArgumentException("Startdate and enddate can not be null")
        // calculate the months between the months
        val startMonthDate = startDate.withDayOfMonth(1)
        // Counts whole months between the first days of the start and end months. For example, Jan
        // 15 to Mar 20 gives 2, so January through March are built. Zero months builds only the
        // start month.
        val months = Months.monthsBetween(startMonthDate, endDate.withDayOfMonth(1)).months

        val calendarMonths: MutableList<CalendarMonth> = ArrayList(months)

        for (i in 0..months) {
            // get all days in month
            val monthInstance = startDate.withDayOfMonth(1).plusMonths(i)
            // Exclusive bound: the loop stops at the first day of the next month.
            val endOfMonth = monthInstance.plusMonths(1)

            // add every day of the month
            var currentDay = monthInstance
            // 30 is only an initial capacity, and the list grows for 31-day months.
            val totalDays = ArrayList<CalendarDay>(30)
            while (currentDay.isBefore(endOfMonth)) {
                // The label is the day-of-month number as text, for example "5".
                val newCalendarDay = CalendarDay(currentDay, currentDay.dayOfMonth().asText)
                totalDays.add(newCalendarDay)
                currentDay = currentDay.plusDays(1)
            }

            // build calendarmonth
            val newCalendarMonth = CalendarMonth(totalDays)
            calendarMonths.add(newCalendarMonth)
        }
        return CalendarModel(calendarMonths)
    }
}
