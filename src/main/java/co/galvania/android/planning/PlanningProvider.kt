/*
 * Implements IPlanningProvider by sending planning calendar requests to IPlanningService. Each
 * DateTime is formatted as yyyy-MM-dd, and each CalendarType is mapped to its API value before the
 * request goes out. The call is wrapped with ApiUtils.addApiLogic, and flatMap turns the response
 * into a domain model. The following-calendar conversion also receives the lazily injected
 * UserProvider.
 */
package co.galvania.android.planning

import co.galvania.android.core.api.ApiUtils
import co.galvania.android.core.module.modulessupport.planning.CalendarType
import co.galvania.android.core.module.modulessupport.planning.PlanningFollowingModel
import co.galvania.android.core.module.modulessupport.planning.PlanningModel
import co.galvania.android.core.user.planning.IPlanningProvider
import co.galvania.android.planning.api.IPlanningService

import com.obravia.android.spencer.core.user.UserProvider

import io.reactivex.Observable

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat
import org.koin.core.KoinComponent
import org.koin.core.inject

class PlanningProvider(private val planningService: IPlanningService) : IPlanningProvider, KoinComponent {

    /**
     * Resolved from Koin by lazy injection, on first access, so a UserProvider binding is only
     * needed once getPlanningFollowingCalendar emits.
     */
    private val userProvider: UserProvider by inject()

    override fun getPlanningCalendar(
        userId: String,
        startDate: DateTime,
        endDate: DateTime,
        includes: List<CalendarType>
    ): Observable<PlanningModel> {
        // The same operation name is passed both to the service call and to addApiLogic.
        return ApiUtils.addApiLogic(planningService.getPlanningCalendar(
            userId,
            startDate.toStringApi(),
            endDate.toStringApi(),
            includes.map { it.toApiValue() },
            "get_user_planning_calendar"
        ), "get_user_planning_calendar")
            .flatMap { it.toPlanningModel() }
    }

    override fun getPlanningFollowingCalendar(
            userId: String,
            startDate: DateTime,
            endDate: DateTime,
            includes: List<CalendarType>
    ): Observable<PlanningFollowingModel> {
        return ApiUtils.addApiLogic(planningService.getPlanningFollowingCalendar(
                userId,
                startDate.toStringApi(),
                endDate.toStringApi(),
                includes.map { it.toApiValue() }))
                .flatMap {
                    // Only this conversion uses userProvider, so userProvider is first resolved
                    // here.
                    it.toPlanningFollowingModel(userProvider)
                }
    }

    override val isStub: Boolean = false

    companion object {
        /**
         * Keeps only year, month and day, in the DateTime's own time zone. Any time of day is
         * dropped, so two DateTimes on the same calendar day format to the same string.
         */
        @JvmStatic
        fun DateTime.toStringApi(): String = toString(DateTimeFormat.forPattern("yyyy-MM-dd"))
    }
}
