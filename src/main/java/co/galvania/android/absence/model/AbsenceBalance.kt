/*
 * Holds one absence type's balance over an optional period and converts the remaining amount to
 * hours.
 */
package co.galvania.android.absence.model

import co.galvania.android.core.utils.inRange

import org.joda.time.DateTime

data class AbsenceBalance(
        val absenceTypeId: String,
        var amountRemaining: Float,
        val amountUsed: Float,
        val from: DateTime?,
        val till: DateTime?,
        val unit: AbsenceBalanceUnit
) {

    fun containsDay(day: DateTime): Boolean {
        // If either bound is missing, the balance covers every day.
        return if (from == null || till == null) {
            return true
        } else {
            return day.inRange(from, till)
        }
    }

    /**
     * For example, 2 days with 8 work hours gives 16 hours, and UNKNOWN units count as zero.
     */
    fun amountRemainingAsUnitInHours(workHoursInDay: Float): Float {
        return when (unit) {
            AbsenceBalanceUnit.DAYS -> amountRemaining * workHoursInDay
            AbsenceBalanceUnit.HOURS -> amountRemaining
            AbsenceBalanceUnit.UNKNOWN -> 0f
        }
    }
}
