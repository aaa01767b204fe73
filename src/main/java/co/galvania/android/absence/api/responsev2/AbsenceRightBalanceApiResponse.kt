/*
 * Turns a balance response with an untyped amount and optional unit into a domain balance tagged
 * with the given absence right id.
 */
package co.galvania.android.absence.api.responsev2

import co.galvania.android.absence.AbsenceTypeProvider
import co.galvania.android.absence.model.AbsenceBalanceUnit
import co.galvania.android.absence.model.AbsenceRightBalance

data class AbsenceRightBalanceApiResponse(val amount: Any?, val unit: String?) {
    fun toAbsenceRightBalance(absenceRightId: String) : AbsenceRightBalance {
        // A null amount stays null; any other value is converted to Float.
        val typeAmount = amount?.let { AbsenceTypeProvider.convertToFloat(it) }
        val units = AbsenceBalanceUnit.parse(unit)
        return AbsenceRightBalance(absenceRightId, typeAmount, units)
    }
}
