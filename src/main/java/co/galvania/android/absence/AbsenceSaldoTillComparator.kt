/*
 * Orders saldos ascending by till; compareValues ranks a null till lowest.
 */
package co.galvania.android.absence

import co.galvania.android.absence.balance.AbsenceSaldo

class AbsenceSaldoTillComparator : Comparator<AbsenceSaldo> {
    override fun compare(first: AbsenceSaldo, second: AbsenceSaldo): Int {
        return compareValues(first.till, second.till)
    }
}
