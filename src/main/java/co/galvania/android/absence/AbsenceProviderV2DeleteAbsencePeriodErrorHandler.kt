/*
 * Works as an error-resume step for a delete call. An ApiException with status 204 ends the stream
 * with no items and no error. Any other throwable, or any other status code, is passed on
 * unchanged.
 */
package co.galvania.android.absence

import co.galvania.android.core.api.apiexception.ApiException
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import retrofit2.Response

internal object AbsenceProviderV2DeleteAbsencePeriodErrorHandler : Function<Throwable, ObservableSource<Response<Void>>> {
    override fun apply(throwable: Throwable): ObservableSource<Response<Void>> {
        // A 204 (no content) reported as an error still means the delete succeeded
        if (throwable is ApiException) {
            if (throwable.httpStatusCode == 204) {
                return Observable.empty()
            }
        }

        return Observable.error(throwable)
    }
}
