/*
 * Pairs each incoming balance with the absence right fixed at construction, so a balance stream
 * built for one right keeps that right alongside every result.
 */
package co.galvania.android.absence

import co.galvania.android.absence.model.AbsenceRight
import co.galvania.android.absence.model.AbsenceRightBalance
import io.reactivex.functions.Function

class AbsenceRightPairing(
        private val absenceRight: AbsenceRight
    ) : Function<AbsenceRightBalance, Pair<AbsenceRight, AbsenceRightBalance>> {

    override fun apply(balance: AbsenceRightBalance): Pair<AbsenceRight, AbsenceRightBalance> {
        return Pair(absenceRight, balance)
    }

}
