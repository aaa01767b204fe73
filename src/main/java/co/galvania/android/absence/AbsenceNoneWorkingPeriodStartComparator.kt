/*
 * Orders non-working periods ascending by their start value through compareValues, which ranks a
 * null start lowest.
 */
package co.galvania.android.absence

import co.galvania.android.absence.model.AbsenceNoneWorkingPeriod

class AbsenceNoneWorkingPeriodStartComparator : Comparator<AbsenceNoneWorkingPeriod> {
    override fun compare(first: AbsenceNoneWorkingPeriod, second: AbsenceNoneWorkingPeriod): Int {
        return compareValues(first.start, second.start)
    }
}
