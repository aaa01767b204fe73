/*
 * Adapts a planning model into a list of absence non-working periods through
 * toAbsenceNonWorkingPeriods, so it can be used as an Rx map step.
 */
package co.galvania.android.absence

import co.galvania.android.absence.model.AbsenceNoneWorkingPeriod
import co.galvania.android.core.module.modulessupport.planning.PlanningModel
import io.reactivex.functions.Function

internal object AbsenceProviderV2NonWorkingPeriodsMapper : Function<PlanningModel, List<AbsenceNoneWorkingPeriod>> {
    override fun apply(planningModel: PlanningModel): List<AbsenceNoneWorkingPeriod> {
        return planningModel.toAbsenceNonWorkingPeriods()
    }
}
