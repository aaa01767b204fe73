package co.galvania.android.absence.balance

import co.galvania.android.absence.model.AbsenceBalance
import co.galvania.android.absence.model.AbsencePeriodShift
import co.galvania.android.absence.model.AbsenceType
import co.galvania.android.core.utils.inRange

import org.joda.time.DateTime

/**
 * The balances one absence type has left: one per time account, or a single open-ended one for a
 * right's balance.
 */
data class AbsenceSaldo(
        val absenceType: AbsenceType,
        val absenceBalances: List<AbsenceBalance>
) {

    /**
     * Earliest start and latest end of the balances; null when no balance has one.
     */
    val from: DateTime? get() = absenceBalances.mapNotNull { it.from }.minByOrNull { it.millis }

    val till: DateTime? get() = absenceBalances.mapNotNull { it.till }.maxByOrNull { it.millis }

    /**
     * Depleted: nothing remains on any balance. A type that needs no balance is never empty.
     */
    fun isEmpty(): Boolean {
        return absenceType.requiresBalance && absenceBalances.none { it.amountRemaining > 0f }
    }

    /**
     * Like a single balance, a saldo missing from or till is open-ended and covers every day.
     */
    fun containsDay(day: DateTime): Boolean {
        val from = from
        val till = till
        return if (from == null || till == null) true else day.inRange(from, till)
    }

    fun containsRange(start: DateTime, end: DateTime): Boolean {
        return containsDay(start) && containsDay(end)
    }

    /**
     * The remaining balances, converted to hours, cover the shift's length.
     */
    fun hasSufficientBalance(shift: AbsencePeriodShift,
                             workHoursInDay: Float,
                             partialStart: DateTime?,
                             partialEnd: DateTime?): Boolean {
        val remainingHours = absenceBalances.fold(0f) { acc, balance ->
            acc + balance.amountRemainingAsUnitInHours(workHoursInDay)
        }
        return remainingHours > 0f &&
                remainingHours >= shift.calculateAmountInHours(workHoursInDay, partialStart, partialEnd)
    }
}
