/*
 * Wraps a single AbsenceRightBalance in a saldo for the given right's absence type. The saldo
 * holds exactly one balance.
 */
package co.galvania.android.absence

import co.galvania.android.absence.balance.AbsenceSaldo
import co.galvania.android.absence.model.AbsenceBalance
import co.galvania.android.absence.model.AbsenceBalanceUnit
import co.galvania.android.absence.model.AbsenceRight
import co.galvania.android.absence.model.AbsenceRightBalance
import io.reactivex.functions.Function

internal class AbsenceProviderV2RightBalanceToSaldo constructor(val absenceRight: AbsenceRight) : Function<AbsenceRightBalance, AbsenceSaldo> {

    override fun apply(balance: AbsenceRightBalance): AbsenceSaldo {
        // A null amount becomes 0f. The used amount is fixed at 0f, and validFrom and validTill
        // are null.
        return AbsenceSaldo(absenceRight.absenceType,
            listOf(
                AbsenceBalance(
                    absenceRight.absenceType.id,
                    balance.amount ?: 0f,
                    0f,
                    null,
                    null,
                    when (balance.unit) {
                        // This when is an argument expression, so it must be exhaustive. Adding a
                        // constant to AbsenceBalanceUnit stops this from compiling until the new
                        // unit is mapped here.
                        AbsenceBalanceUnit.DAYS -> AbsenceBalanceUnit.DAYS
                        AbsenceBalanceUnit.HOURS -> AbsenceBalanceUnit.HOURS
                        AbsenceBalanceUnit.UNKNOWN -> AbsenceBalanceUnit.UNKNOWN
                    }
                )
            )
        )
    }
}
