/*
 * Maps a submit response to an Observable that completes at once without emitting. Its output type
 * matches AbsenceSubmitErrorFallback, so a stream combining the two emits only failure pairs.
 */
package co.galvania.android.absence

import co.galvania.android.absence.api.responsev2.AbsencePeriodDetailApiResponse
import co.galvania.android.absence.model.AbsencePeriodGroup
import co.galvania.android.core.api.apiexception.ApiException
import io.reactivex.Observable
import io.reactivex.functions.Function

object AbsenceSubmitEmptyMapper : Function<AbsencePeriodDetailApiResponse, Observable<Pair<ApiException, AbsencePeriodGroup>>> {

    override fun apply(apiApiResponse: AbsencePeriodDetailApiResponse): Observable<Pair<ApiException, AbsencePeriodGroup>> {
        // Do nothing
        return Observable.empty()
    }
}
