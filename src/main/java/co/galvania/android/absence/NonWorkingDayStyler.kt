/*
 * Stateless callback that sets the given calendar day's text style to the disabled style, nothing
 * more.
 */
package co.galvania.android.absence

import co.selrania.android.spencer.absences.R
import co.galvania.android.core.components.calendar.day.CalendarDay

object NonWorkingDayStyler : (CalendarDay) -> Unit {

    override fun invoke(calendarDay: CalendarDay) {
        calendarDay.textStyle = R.style.CalendarDayDisabled
    }
}
