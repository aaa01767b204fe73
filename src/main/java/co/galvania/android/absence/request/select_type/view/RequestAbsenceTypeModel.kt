/*
 * Holds the inputs for choosing an absence type: the chosen day, available balances, existing and
 * non-working periods, per-day temporary shift selections and the work hours in a day.
 */
package co.galvania.android.absence.request.select_type.view

import co.galvania.android.absence.balance.AbsenceSaldo
import co.galvania.android.absence.model.AbsenceNoneWorkingPeriod
import co.galvania.android.absence.model.AbsencePeriod
import co.galvania.android.absence.model.AbsenceType
import co.galvania.android.core.components.calendar.day.CalendarDay

import java.util.HashMap

import org.joda.time.DateTime

/**
 * Equality and copy() cover every field, including the contents of the temporarySelections map;
 * selectedDay and preferableAbsencetype may be null.
 */
data class RequestAbsenceTypeModel(
        val selectedDay: CalendarDay?,
        val availableSaldos: List<AbsenceSaldo>,
        val existingAbsencePeriods: List<AbsencePeriod>,
        val absenceGroupId: String,
        val temporarySelections: HashMap<DateTime, List<RequestAbsenceTypeCalendarView.DaySelectionShift>>,
        val workHoursInDay: Float,
        val preferableAbsencetype: AbsenceType?,
        val nonWorkingPeriods: List<AbsenceNoneWorkingPeriod>
)
