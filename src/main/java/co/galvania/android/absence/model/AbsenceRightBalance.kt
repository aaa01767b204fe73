/*
 * Ties a nullable amount and its unit to an absence right's id.
 */
package co.galvania.android.absence.model

data class AbsenceRightBalance(
    val absenceRightId: String,
    val amount: Float?,
    val unit: AbsenceBalanceUnit
)
