/*
 * Carries a time account from the API and turns it into the AbsenceTimeAccount model, converting
 * the untyped amounts to floats and the unit string to a balance unit.
 */
package co.galvania.android.absence.api.responsev2

import co.galvania.android.absence.AbsenceTypeProvider
import co.galvania.android.absence.model.AbsenceBalanceUnit
import co.galvania.android.absence.model.AbsenceTimeAccount
import org.joda.time.DateTime

/**
 * Represents a time account resource
 */
data class AbsenceTimeAccountDetailApiResponse(val amount: Any,
                                               val amount_used: Any,
                                               val unit: String,
                                               val valid_from: DateTime,
                                               val valid_till: DateTime) {
    fun toAbsenceTimeAccount(): AbsenceTimeAccount {
        // amount and amount_used are typed Any, so each goes through
        // AbsenceTypeProvider.convertToFloat, while the validity dates pass through unchanged.
        return AbsenceTimeAccount(
                AbsenceTypeProvider.convertToFloat(amount),
                AbsenceTypeProvider.convertToFloat(amount_used),
                AbsenceBalanceUnit.parse(unit),
                valid_from,
                valid_till)
    }
}
