/*
 * Supplies an IPlanningProvider stub that flags itself through isStub and returns no data. Both
 * calendar calls ignore their arguments and return Observable.empty, which completes at once
 * without emitting.
 */
package co.galvania.android.core.user.planning

import co.galvania.android.core.module.modulessupport.planning.CalendarType
import co.galvania.android.core.module.modulessupport.planning.PlanningFollowingModel
import co.galvania.android.core.module.modulessupport.planning.PlanningModel

import io.reactivex.Observable

import org.joda.time.DateTime

class StubPlanningProvider : IPlanningProvider {

    /**
     * Marks this implementation as a stub through IStubProvider.
     */
    override val isStub = true

    override fun getPlanningCalendar(
        userId: String,
        startDate: DateTime,
        endDate: DateTime,
        includes: List<CalendarType>
    ) = Observable.empty<PlanningModel>()

    override fun getPlanningFollowingCalendar(
        userId: String,
        startDate: DateTime,
        endDate: DateTime,
        includes: List<CalendarType>
    ) = Observable.empty<PlanningFollowingModel>()

}
