/*
 * Orders saldos by their emptiness flag alone, ignoring every other field.
 */
package co.galvania.android.absence.request

import co.galvania.android.absence.balance.AbsenceSaldo
import java.util.Comparator

// non-empty saldos come before empty ones
class AbsenceSaldoEmptyComparator<T> : Comparator<T> {
    /**
     * compareValues(false, true) is negative; a non-saldo element makes the cast throw
     * ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun compare(a: T, b: T): Int = compareValues((a as AbsenceSaldo).isEmpty(), (b as AbsenceSaldo).isEmpty())
}
