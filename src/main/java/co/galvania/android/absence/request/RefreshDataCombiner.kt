/*
 * Packs three refresh results into one Triple so a single RxJava combining step can deliver them
 * together.
 */
package co.galvania.android.absence.request

import co.galvania.android.absence.balance.AbsenceSaldo
import co.galvania.android.absence.model.AbsenceNoneWorkingPeriod
import co.galvania.android.absence.model.AbsencePeriodGroup
import io.reactivex.functions.Function3

internal object RefreshDataCombiner : Function3<List<AbsencePeriodGroup>, List<AbsenceNoneWorkingPeriod>, List<AbsenceSaldo>,
        Triple<List<AbsencePeriodGroup>, List<AbsenceNoneWorkingPeriod>, List<AbsenceSaldo>>>
{
    /**
     * Nothing is filtered or transformed: t1, t2 and t3 become first, second and third, so
     * consumers rely on that order.
     */
    override fun apply(
        t1: List<AbsencePeriodGroup>,
        t2: List<AbsenceNoneWorkingPeriod>,
        t3: List<AbsenceSaldo>
    ): Triple<List<AbsencePeriodGroup>, List<AbsenceNoneWorkingPeriod>, List<AbsenceSaldo>> = Triple(t1, t2, t3)
}
