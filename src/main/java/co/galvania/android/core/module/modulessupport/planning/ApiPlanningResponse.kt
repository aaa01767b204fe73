/*
 * Converts a planning API response into a PlanningModel delivered as an Observable. When both a
 * user link and a UserProvider are given, the model is built inside the provider's user lookup.
 * Otherwise a model without user info is emitted at once. A null day list becomes an empty one.
 */
package co.galvania.android.core.module.modulessupport.planning

import co.galvania.android.core.api.data.HrefLink
import com.obravia.android.spencer.core.user.UserProvider
import io.reactivex.Observable
import org.joda.time.DateTime

data class ApiPlanningResponse(
        val start_date: DateTime,
        val end_date: DateTime,
        val days: List<ApiDayResponse>?,
        val user: HrefLink? = null
) {

    fun toPlanningModel(userProvider: UserProvider? = null): Observable<PlanningModel> {
        // Copies the property into a local so the null check smart-casts it for use in the branch
        // below.
        val user = user
        return if (user != null && userProvider != null) {
            userProvider.getUserInfoForAbsoluteUrl(user.href).map {
                PlanningModel(
                        start_date,
                        end_date,
                        parseDays(days),
                        it
                )
            }
        } else {
            val model = PlanningModel(
                    start_date,
                    end_date,
                    parseDays(days)
            )
            Observable.just(model)
        }
    }

    companion object {
        private fun parseDays(days: List<ApiDayResponse>?): List<PlanningDayModel> {
            return days?.map { it.toDayModel() } ?: emptyList()
        }
    }
}
