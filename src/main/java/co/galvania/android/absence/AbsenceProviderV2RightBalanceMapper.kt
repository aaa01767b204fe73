package co.galvania.android.absence

import co.galvania.android.absence.api.responsev2.AbsenceRightBalanceApiResponse
import co.galvania.android.absence.model.AbsenceRightBalance
import io.reactivex.functions.Function

internal class AbsenceProviderV2RightBalanceMapper constructor(private val absenceRightId: String) : Function<AbsenceRightBalanceApiResponse, AbsenceRightBalance> {
    override fun apply(leftDetailApiResponse: AbsenceRightBalanceApiResponse): AbsenceRightBalance {
        // Attaches the right id given to the constructor to every balance converted here.
        return leftDetailApiResponse.toAbsenceRightBalance(absenceRightId)
    }
}
