/*
 * Turns one href link into a stream holding the absence period detail fetched from that absolute
 * URL, wrapped by ApiUtils.addApiLogic under the get_user_absence_period_details tag.
 */
package co.galvania.android.absence

import co.galvania.android.absence.api.responsev2.AbsencePeriodDetailApiResponse
import co.galvania.android.core.api.ApiUtils
import co.galvania.android.core.api.data.HrefLink
import io.reactivex.Observable
import io.reactivex.functions.Function

internal class AbsenceProviderV2DetailFetcher constructor(val provider: AbsenceProviderV2) : Function<HrefLink, Observable<AbsencePeriodDetailApiResponse>> {
    override fun apply(uri: HrefLink): Observable<AbsencePeriodDetailApiResponse> {
        // Errors from the wrapped call go to AbsenceProviderV2DetailErrorFallback, which logs them
        // and completes empty.
        return ApiUtils.addApiLogic(provider.absenceApiService.getUserAbsencePeriodDetailForAbsoluteUrl(uri.href, "get_user_absence_period_details"), "get_user_absence_period_details")
            .onErrorResumeNext(AbsenceProviderV2DetailErrorFallback(this))
    }
}
