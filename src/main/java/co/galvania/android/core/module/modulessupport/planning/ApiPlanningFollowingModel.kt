/*
 * Collects the converted model of each planning response into one PlanningFollowingModel.
 */
package co.galvania.android.core.module.modulessupport.planning

import com.obravia.android.spencer.core.user.UserProvider

import io.reactivex.Observable

data class ApiPlanningFollowingModel(val data: List<ApiPlanningResponse>) {

    fun toPlanningFollowingModel(userProvider: UserProvider): Observable<PlanningFollowingModel> {
        // flatMap merges the inner streams, so list order follows emission order. Empty data gives
        // an empty model, and any inner error fails the whole result.
        return Observable.fromIterable(data)
                .flatMap { singlePlanningResponse: ApiPlanningResponse ->
                    singlePlanningResponse.toPlanningModel(userProvider)
                }
                .toList()
                .map {
                    PlanningFollowingModel(it)
                }
                .toObservable()
    }

}
