/*
 * Holds one requested absence: the calendar day, the shift within that day and the chosen absence
 * type.
 */
package co.galvania.android.absence.request.model

import co.galvania.android.absence.model.AbsencePeriodShift
import co.galvania.android.absence.model.AbsenceType
import co.galvania.android.core.components.calendar.day.CalendarDay

data class AbsenceRequest(
    val calendarDay: CalendarDay,
    val shift: AbsencePeriodShift,
    val absenceType: AbsenceType
)
