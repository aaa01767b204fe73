/*
 * Pairs a list of absence periods with a list of non-working periods and builds absence period
 * groups from them. It wraps both lists in an AbsencePeriodRangeSet and calls computeAbsenceGroups
 * with an empty list and false on every call.
 */
package co.galvania.android.absence

import co.galvania.android.absence.model.AbsenceNoneWorkingPeriod
import co.galvania.android.absence.model.AbsencePeriod
import co.galvania.android.absence.model.AbsencePeriodGroup
import co.galvania.android.absence.model.range.AbsencePeriodRangeSet
import io.reactivex.functions.BiFunction

internal object AbsenceProviderV2PeriodGroupsCombiner : BiFunction<List<AbsencePeriod>, List<AbsenceNoneWorkingPeriod>, List<AbsencePeriodGroup>> {
    override fun apply(periods: List<AbsencePeriod>, nonWorkingPeriods: List<AbsenceNoneWorkingPeriod>): List<AbsencePeriodGroup> {
        return AbsencePeriodRangeSet(periods, nonWorkingPeriods).computeAbsenceGroups(emptyList(), false)
    }
}
