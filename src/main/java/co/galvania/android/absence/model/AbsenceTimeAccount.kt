/*
 * Holds an allotted and a used amount in one unit over a Joda-Time validity window.
 */
package co.galvania.android.absence.model

import org.joda.time.DateTime

data class AbsenceTimeAccount(
        val amount: Float,
        val amountUsed: Float,
        val unit: AbsenceBalanceUnit,
        val validFrom: DateTime,
        val validTill: DateTime
)
