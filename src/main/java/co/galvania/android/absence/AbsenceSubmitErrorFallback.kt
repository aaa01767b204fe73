/*
 * Recovers from a failed submission of one AbsencePeriodGroup by emitting the error paired with
 * that group. This happens only for a 400 that is also flagged as a network error; every other
 * failure propagates.
 */
package co.galvania.android.absence

import co.galvania.android.absence.model.AbsencePeriodGroup
import co.galvania.android.core.api.apiexception.ApiException
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

class AbsenceSubmitErrorFallback(
        private val absencePeriodGroup: AbsencePeriodGroup
)
    : Function<Throwable, ObservableSource<Pair<ApiException, AbsencePeriodGroup>>> {

    override fun apply(error: Throwable): ObservableSource<Pair<ApiException, AbsencePeriodGroup>> {
        // The converted exception is only inspected; the original throwable, not this wrapper, is
        // what gets rethrown below.
        val apiException = ApiException.fromThrowable(error)
        return if (apiException.isNetworkError && apiException.httpStatusCode == 400) {
            // Return it instead of error.
            Observable.just(Pair(apiException, absencePeriodGroup))
        } else {
            // Pass the error through.
            Observable.error(error)
        }
    }
}
