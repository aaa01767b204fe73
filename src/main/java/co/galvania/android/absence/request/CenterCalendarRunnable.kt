/*
 * Centres the fragment's calendar view on a preferred day when run, skipping the step if the
 * layout has no calendar.
 */
package co.galvania.android.absence.request

import co.selrania.android.spencer.absences.R
import co.galvania.android.absence.modelv2.AbsenceTypeGroup
import co.galvania.android.absence.model.AbsenceNoneWorkingPeriod
import co.galvania.android.absence.model.AbsencePeriodGroup
import co.galvania.android.absence.balance.AbsenceSaldo
import co.galvania.android.core.components.calendar.CalendarView
import co.galvania.android.core.components.calendar.day.CalendarDay
import org.joda.time.DateTime

internal class CenterCalendarRunnable(
    private val prefCalendarDay: CalendarDay,
    private val fragment: RequestAbsenceDaysFragment,
    private val saldos: List<AbsenceSaldo>,
    private val nonWorkingDays: List<AbsenceNoneWorkingPeriod>,
    private val absencePeriodGroups: List<AbsencePeriodGroup>,
    private val prefDay: DateTime,
    private val absenceTypeGroup: AbsenceTypeGroup
) : Runnable {

    /**
     * Must run while the fragment still has a view, since view!! throws otherwise; the calendar is
     * looked up twice, once to check it exists and once to call autocenter.
     */
    override fun run() {
        if (fragment.view!!.findViewById<CalendarView>(R.id.calendar) != null) {
            fragment.view!!.findViewById<CalendarView>(R.id.calendar).autocenter(prefCalendarDay)
        }
    }
}
