/*
 * Adapts a saldo choice into a DaySelectionShift callback: the chosen saldo supplies the absence
 * type, while the shift and partial start and end stay fixed from construction.
 */
package co.galvania.android.absence.request

import co.galvania.android.absence.balance.AbsenceSaldo
import co.galvania.android.absence.model.AbsencePeriodShift
import co.galvania.android.absence.request.select_type.view.RequestAbsenceTypeCalendarView
import org.joda.time.DateTime

internal class DaySelectionShiftCreator(
    private val absencePeriodShift: AbsencePeriodShift,
    private val partialStart: DateTime,
    private val partialEnd: DateTime,
    private val shiftSelectedListener: (RequestAbsenceTypeCalendarView.DaySelectionShift) -> Unit
) : (AbsenceSaldo) -> Unit {

    /**
     * A new DaySelectionShift is built on each call, so every pick reaches the listener.
     */
    override fun invoke(saldo: AbsenceSaldo) {
        shiftSelectedListener(RequestAbsenceTypeCalendarView.DaySelectionShift(saldo.absenceType, absencePeriodShift,
            partialStart, partialEnd))
    }
}
