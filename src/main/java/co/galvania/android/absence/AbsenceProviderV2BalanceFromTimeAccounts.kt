/*
 * Converts the time accounts of one absence right into a saldo that holds one balance per account,
 * each tagged with that right's absence type id.
 */
package co.galvania.android.absence

import co.galvania.android.absence.balance.AbsenceSaldo
import co.galvania.android.absence.model.AbsenceBalance
import co.galvania.android.absence.model.AbsenceRight
import co.galvania.android.absence.model.AbsenceTimeAccount
import io.reactivex.functions.Function

internal class AbsenceProviderV2BalanceFromTimeAccounts constructor(val absenceRight: AbsenceRight) : Function<List<AbsenceTimeAccount>, AbsenceSaldo> {

    override fun apply(timeAccounts: List<AbsenceTimeAccount>): AbsenceSaldo {
        // The balances keep the count and order of the input accounts, and an empty list gives a
        // saldo with no balances.
        val balances = timeAccounts.map { AbsenceBalance(absenceRight.absenceType.id, it.amount, it.amountUsed, it.validFrom, it.validTill, it.unit) }
        return AbsenceSaldo(absenceRight.absenceType, balances)
    }
}
