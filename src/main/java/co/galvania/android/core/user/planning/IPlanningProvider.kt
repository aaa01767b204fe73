/*
 * Declares how callers request planning calendar data for a user between two dates, limited to the
 * given calendar types, as RxJava Observables.
 */
package co.galvania.android.core.user.planning

import co.galvania.android.core.module.modulessupport.planning.CalendarType
import co.galvania.android.core.module.modulessupport.planning.PlanningFollowingModel
import co.galvania.android.core.module.modulessupport.planning.PlanningModel
import co.galvania.android.core.stub.IStubProvider

import io.reactivex.Observable

import org.joda.time.DateTime

interface IPlanningProvider : IStubProvider {

    /**
     * Emits PlanningModel results for the requested range and types.
     */
    fun getPlanningCalendar(
        userId: String,
        startDate: DateTime,
        endDate: DateTime,
        includes: List<CalendarType>
    ): Observable<PlanningModel>

    /**
     * Same arguments, but emits PlanningFollowingModel results instead.
     */
    fun getPlanningFollowingCalendar(
        userId: String,
        startDate: DateTime,
        endDate: DateTime,
        includes: List<CalendarType>
    ): Observable<PlanningFollowingModel>

}
