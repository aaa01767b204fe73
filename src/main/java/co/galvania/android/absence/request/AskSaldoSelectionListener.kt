/*
 * Turns a picked list row into its saldo and hands it to the listener after closing the dialog.
 */
package co.galvania.android.absence.request

import co.galvania.android.absence.balance.AbsenceSaldo
import co.galvania.android.absence.modelv2.AbsenceTypeGroup
import co.galvania.android.core.components.dialog.BasicListDialogFragment

// function to execute when a user selects a type
internal class AskSaldoSelectionListener(
    private val dialog: BasicListDialogFragment,
    private val saldos: List<AbsenceSaldo>,
    private val fragment: RequestAbsenceDaysFragment,
    private val tempSaldos: List<AbsenceSaldo>,
    private val absenceTypeGroup: AbsenceTypeGroup,
    private val listener: (AbsenceSaldo) -> Unit
) : (Int) -> Unit {

    /**
     * position indexes saldos, so the dialog's rows must match that list in order; an out-of-range
     * position throws after the dialog closes but before the listener runs.
     */
    override fun invoke(position: Int) {
        dialog.dismiss()
        listener(saldos[position])
    }
}
