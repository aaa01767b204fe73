/*
 * Orders saldos ascending by their absence type's sortPosition; equal positions compare as 0, so
 * stable sorts keep input order.
 */
package co.galvania.android.absence

import co.galvania.android.absence.balance.AbsenceSaldo

class CalculateTempResultSaldoSortPositionComparator : Comparator<AbsenceSaldo> {
    override fun compare(first: AbsenceSaldo, second: AbsenceSaldo): Int {
        return compareValues(first.absenceType.sortPosition, second.absenceType.sortPosition)
    }
}
