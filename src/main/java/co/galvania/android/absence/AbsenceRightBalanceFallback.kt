package co.galvania.android.absence

import co.galvania.android.absence.model.AbsenceBalanceUnit
import co.galvania.android.absence.model.AbsenceRight
import co.galvania.android.absence.model.AbsenceRightBalance
import co.galvania.android.core.api.apiexception.ApiException
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

/**
 * Error handler for the balance request of one absence right. A 404 still yields a balance tied to
 * that right's id, with no value and an UNKNOWN unit.
 */
class AbsenceRightBalanceFallback(
        private val absenceRight: AbsenceRight
    ) : Function<Throwable, ObservableSource<out AbsenceRightBalance>> {

    override fun apply(throwable: Throwable): ObservableSource<out AbsenceRightBalance> {
        return if (throwable is ApiException && throwable.httpStatusCode == 404) {
            // A 404 is mapped to a balance without a value for this absence right.
            Observable.just(AbsenceRightBalance(absenceRight.id, null, AbsenceBalanceUnit.UNKNOWN))
        } else {
            // In any other case, the error gets passed through.
            Observable.error(throwable)
        }
    }

}
