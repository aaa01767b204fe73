/*
 * Pairs nullable hour and day amounts; either one can be absent.
 */
package co.galvania.android.absence.modelv2

data class AbsenceTypeGroupBalance(
    val hours: Float?,
    val days: Float?
)
