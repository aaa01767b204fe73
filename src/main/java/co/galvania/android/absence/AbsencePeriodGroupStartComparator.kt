/*
 * Sorts absence period groups ascending by start; compareValues places a null start before any
 * other.
 */
package co.galvania.android.absence

import co.galvania.android.absence.model.AbsencePeriodGroup

class AbsencePeriodGroupStartComparator : Comparator<AbsencePeriodGroup> {
    override fun compare(first: AbsencePeriodGroup, second: AbsencePeriodGroup): Int {
        return compareValues(first.start, second.start)
    }
}
