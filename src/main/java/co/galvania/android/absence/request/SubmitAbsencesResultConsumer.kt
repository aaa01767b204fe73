/*
 * Handles the result of submitting absence groups as an RxJava BiConsumer. On failure it maps the
 * throwable to an ApiException, resolves a title and body, and shows them in the blocking dialog
 * with a retry button. On success it dismisses the dialog and swaps in
 * RequestAbsenceReviewFragment with the per-group errors. The class also implements
 * SubmitAbsencesForReviewCallback, exposing its fragment and dialog to the retry action.
 */
package co.galvania.android.absence.request

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.absences.R
import co.galvania.android.absence.model.AbsencePeriodGroup
import co.galvania.android.absence.request.review.RequestAbsenceReviewFragment
import co.galvania.android.core.api.apiexception.ApiException
import co.galvania.android.core.app.modal.ModalActivity
import co.galvania.android.core.components.dialog.BlockingDialog
import co.galvania.android.core.error.view.ErrorResolver

import io.reactivex.functions.BiConsumer

internal class SubmitAbsencesResultConsumer(
    override val fragment: RequestAbsenceDaysFragment,
    override val blockingDialog: BlockingDialog,
    private val grouped: List<AbsencePeriodGroup>
) : BiConsumer<List<Pair<ApiException, AbsencePeriodGroup>>?, Throwable?>, SubmitAbsencesForReviewCallback {
    /**
     * When error is null, errors must be non-null, because it is dereferenced with !! on that
     * path.
     */
    override fun accept(errors: List<Pair<ApiException, AbsencePeriodGroup>>?, error: Throwable?) {
        if (error != null) {
            // A fragment without a context gets no dialog update, so the dialog stays as it was.
            if (fragment.context == null) return
            val apiException = ApiException.fromThrowable(error)
            ServiceProvider.get(LoggingService::class.java).log(fragment, error)
            val errorInfo: ErrorResolver.Error = ErrorResolver.resolveError(fragment.context!!, apiException)
            // The listener is set before the dialog is shown. It passes this consumer to the retry
            // action, so a retry reports back here.
            blockingDialog.setConfirmListener(SubmitAbsencesForReviewAction(this))
            blockingDialog.showError(
                errorInfo.title.toString(),
                errorInfo.body.toString(),
                null,
                fragment.context!!.getString(R.string.core_general_retry)
            )
        } else {
            // For errors [(e1,g1),(e2,g1),(e3,g2)] the map becomes {g1:e1, g2:e3}, and groups with
            // no error are left out. Navigation happens only if the fragment's context is a
            // ModalActivity; otherwise the dialog is dismissed and the screen stays.
            blockingDialog.dismiss()
            // keep only the first error reported for each absence group
            val exceptionsPerGroup = errors!!.groupBy { pair ->
                pair.second
            }.mapValues { entry ->
                entry.value.first().first
            }
            (fragment.context as? ModalActivity)?.replaceFragment(
                RequestAbsenceReviewFragment(
                    fragment.absenceGroupId,
                    grouped,
                    fragment.nonWorkingAbsences,
                    exceptionsPerGroup
                ),
                true
            )
        }

    }
}
