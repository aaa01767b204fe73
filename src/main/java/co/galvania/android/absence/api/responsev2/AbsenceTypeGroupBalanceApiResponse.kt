/*
 * Holds raw hours and days balance values alongside their converted forms.
 */
package co.galvania.android.absence.api.responsev2

import co.galvania.android.absence.AbsenceTypeProvider

data class AbsenceTypeGroupBalanceApiResponse(
    val hoursAny: Any?,
    val daysAny: Any?
) {
    /**
     * A null raw value gives null; properties declared in the body are left out of data-class
     * equals, hashCode and copy.
     */
    val hours = hoursAny?.let { AbsenceTypeProvider.convertToFloat(it) }
    val days = daysAny?.let { AbsenceTypeProvider.convertToFloat(it) }
}
