/*
 * Sorts DaySelectionShift elements by the text of their shift, so order follows its toString()
 * form compared character by character.
 */
package co.galvania.android.absence.request

import co.galvania.android.absence.request.select_type.view.RequestAbsenceTypeCalendarView
import java.util.Comparator

class DaySelectionShiftComparator<T> : Comparator<T> {
    @Suppress("UNCHECKED_CAST")
    override fun compare(a: T, b: T): Int =
        compareValues((a as RequestAbsenceTypeCalendarView.DaySelectionShift).shift.toString(),
            (b as RequestAbsenceTypeCalendarView.DaySelectionShift).shift.toString())
}
