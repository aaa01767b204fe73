/*
 * Click listener that dismisses the fragment's dialog, doing nothing when the fragment holds no
 * dialog.
 */
package co.galvania.android.absence.request

import android.view.View
import co.galvania.android.core.components.dialog.BasicDialogFragment

internal class AbsenceTypesDialogDismissListener(private val thisApply: BasicDialogFragment) : View.OnClickListener
{
    override fun onClick(view: View) {
        thisApply.dialog?.dismiss()
    }
}
