/*
 * Joins three absence period lists into a new list in argument order: next, then current, then
 * previous. The order inside each list is kept, and duplicates are not removed.
 */
package co.galvania.android.absence

import co.galvania.android.absence.model.AbsencePeriod
import io.reactivex.functions.Function3

internal object AbsenceProviderV2PeriodListMerger : Function3<List<AbsencePeriod>, List<AbsencePeriod>, List<AbsencePeriod>, List<AbsencePeriod>> {
    override fun apply(nextAbsencePeriods: List<AbsencePeriod>,
               currentAbsencePeriods: List<AbsencePeriod>,
               previousAbsencePeriods: List<AbsencePeriod>): List<AbsencePeriod> {

        // The result is a fresh ArrayList, so none of the input lists is modified.
        val periods = ArrayList<AbsencePeriod>()
        periods.addAll(nextAbsencePeriods)
        periods.addAll(currentAbsencePeriods)
        periods.addAll(previousAbsencePeriods)
        return periods
    }
}
