/*
 * Replaces a failed detail fetch with an empty stream after logging the error against the
 * fetcher's provider, through the LoggingService that ServiceProvider supplies.
 */
package co.galvania.android.absence

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.absence.api.responsev2.AbsencePeriodDetailApiResponse
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class AbsenceProviderV2DetailErrorFallback constructor(private val fetcher: AbsenceProviderV2DetailFetcher) : Function<Throwable, ObservableSource<out AbsencePeriodDetailApiResponse>> {

    override fun apply(fetchError: Throwable): Observable<AbsencePeriodDetailApiResponse> {
        ServiceProvider
            .get(LoggingService::class.java)
            .log(fetcher.provider, fetchError)

        // Completing empty instead of re-emitting the error means a subscriber sees completion,
        // not failure, for this link.
        return Observable.empty<AbsencePeriodDetailApiResponse>()
    }
}
