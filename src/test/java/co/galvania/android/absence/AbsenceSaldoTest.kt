/*
 * Checks AbsenceSaldo against balances built by two helpers. It covers the saldo's validity
 * window, its day and range coverage, whether the remaining balance is enough for a shift, and how
 * AbsenceSaldoEmptyComparator orders depleted, balance-free and funded saldos. Both tests share
 * one midnight-based day, so every range and hour is relative to it.
 */
package co.galvania.android.absence

import co.galvania.android.absence.balance.AbsenceSaldo
import co.galvania.android.absence.model.AbsenceBalance
import co.galvania.android.absence.model.AbsenceBalanceUnit
import co.galvania.android.absence.model.AbsencePeriodShift
import co.galvania.android.absence.model.AbsenceType
import co.galvania.android.absence.request.AbsenceSaldoEmptyComparator
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class AbsenceSaldoTest {
    /**
     * Midnight start, so withHourOfDay on it gives times on that same day.
     */
    private val day = DateTime(2026, 3, 2, 0, 0)

    private fun type(id: String, requiresBalance: Boolean = true) =
            AbsenceType(id, "type $id", "1", 0, false, true, true, false, true, true, true, true, false, requiresBalance, null)

    /**
     * Only the remaining amount, the validity bounds and the unit vary; the second float is always
     * 0 here.
     */
    private fun balance(id: String, remaining: Float, unit: AbsenceBalanceUnit, from: DateTime? = null, till: DateTime? = null) =
            AbsenceBalance(id, remaining, 0f, from, till, unit)

    @Test
    fun timeAccountsCoverTheirValidityAndAddUpAcrossUnits() {
        // Two balances of one type, in different units, whose windows meet at one month after day;
        // from and till span both windows, from the earliest start to the latest end.
        val saldo = AbsenceSaldo(type("1"), listOf(
                balance("1", 0.5f, AbsenceBalanceUnit.DAYS, day, day.plusMonths(1)),
                balance("1", 2f, AbsenceBalanceUnit.HOURS, day.plusMonths(1), day.plusMonths(3))))

        assertEquals(day, saldo.from)
        assertEquals(day.plusMonths(3), saldo.till)
        assertTrue(saldo.containsRange(day.plusDays(3), day.plusMonths(2)))
        // The day before the first window starts lies outside it.
        assertFalse(saldo.containsDay(day.minusDays(1)))
        // half a day of 8 hours plus 2 hours: a morning (4 h) fits, a full day (8 h) does not
        assertTrue(saldo.hasSufficientBalance(AbsencePeriodShift.AM, 8f, null, null))
        assertFalse(saldo.hasSufficientBalance(AbsencePeriodShift.AMPM, 8f, null, null))
        // 09:00 to 15:00 asks for 6 hours, exactly the 4 + 2 on hand, so an exact match is enough.
        assertTrue(saldo.hasSufficientBalance(AbsencePeriodShift.PARTIAL, 8f, day.withHourOfDay(9), day.withHourOfDay(15)))
    }

    @Test
    fun depletedSaldosSortLastUnlessTheyNeedNoBalance() {
        // Three types: one with a zero balance, one that needs no balance and has none, and one
        // with three days left.
        val depleted = AbsenceSaldo(type("1"), listOf(balance("1", 0f, AbsenceBalanceUnit.DAYS)))
        val free = AbsenceSaldo(type("2", requiresBalance = false), emptyList())
        val left = AbsenceSaldo(type("3"), listOf(balance("3", 3f, AbsenceBalanceUnit.DAYS)))

        // a balance without validity covers every day
        assertTrue(depleted.containsDay(day.plusYears(5)))
        assertTrue(depleted.isEmpty())
        // Not empty here even though its balance list is empty, because the type needs no balance.
        assertFalse(free.isEmpty())
        // With nothing remaining, even a PARTIAL request with no start or end is refused.
        assertFalse(depleted.hasSufficientBalance(AbsencePeriodShift.PARTIAL, 8f, null, null))
        // Depleted goes last while free and left keep their input order; Kotlin's sort is stable,
        // so this also passes if the comparator only splits empty from non-empty.
        assertEquals(listOf(free, left, depleted), listOf(depleted, free, left).sortedWith(AbsenceSaldoEmptyComparator()))
    }
}
