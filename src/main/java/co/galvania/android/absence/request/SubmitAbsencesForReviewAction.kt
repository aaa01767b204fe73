/*
 * Submits the current selection for review, reading fragment and blocking dialog from parent when
 * invoked.
 */
package co.galvania.android.absence.request

internal class SubmitAbsencesForReviewAction(private val parent: SubmitAbsencesForReviewCallback) : Function0<Unit> {
    override fun invoke() {
        parent.fragment.submitCurrentSelectedAbsencesForReview(parent.blockingDialog)
    }
}
