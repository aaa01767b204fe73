package co.galvania.android.absence.request

import co.galvania.android.core.components.dialog.BlockingDialog

/**
 * What a retry of the simulation needs: the days fragment that submits and the dialog it reuses.
 */
internal interface SubmitAbsencesForReviewCallback {
    val fragment: RequestAbsenceDaysFragment
    val blockingDialog: BlockingDialog
}
