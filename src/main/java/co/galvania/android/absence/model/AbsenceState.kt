/*
 * Defines each absence status as a singleton that carries its label string, API value, colour and
 * list label state. The companion registers all of them in one list, which sets their sort order
 * and is used for string lookup. Only PendingRequest and Approved override the default status_3
 * colour.
 */
package co.galvania.android.absence.model

import co.selrania.android.spencer.absences.R
import co.galvania.android.core.components.list.labels.LabelModel
import co.galvania.android.core.coreabstractions.SealedCompanion
import com.google.gson.annotations.JsonAdapter

/**
 * Gson reads and writes this type through the named adapter as its apiValue string, not as its
 * fields.
 */
@JsonAdapter(AbsenceStateDeSerializer::class)
sealed class AbsenceState(
        val stringRes: Int,
        val apiValue: String,
        val colorRes: Int = R.color.status_3,
        val labelModelState: LabelModel.State
) {

    /**
     * Derived from position in sealedMembers: PendingRequest is 0 and Unknown is 6, and a member
     * left out of that list would get -1.
     */
    val sortPriority
        get() = sealedMembers.indexOf(this)

    object PendingRequest : AbsenceState(
        stringRes = R.string.module_absences_absence_state_pending_request,
        apiValue = "pending_request",
        colorRes = R.color.status_2,
        labelModelState = LabelModel.State.STATUS2
    )

    object PendingCancel : AbsenceState(
        stringRes = R.string.module_absences_absence_state_pending_cancellation,
        apiValue = "pending_cancellation",
        labelModelState = LabelModel.State.STATUS2
    )

    object Approved : AbsenceState(
        stringRes = R.string.module_absences_absence_state_approved,
        apiValue = "approved",
        colorRes = R.color.status_1,
        labelModelState = LabelModel.State.STATUS1
    )

    object RejectedRequest : AbsenceState(
        stringRes = R.string.module_absences_absence_state_rejected_request,
        apiValue = "rejected_request",
        labelModelState = LabelModel.State.STATUS3
    )

    object RejectedCancellation : AbsenceState(
        stringRes = R.string.module_absences_absence_state_rejected_cancellation,
        apiValue = "rejected_cancellation",
        labelModelState = LabelModel.State.STATUS3
    )

    object Canceled : AbsenceState(
        stringRes = R.string.module_absences_absence_state_cancelled,
        apiValue = "cancelled",
        labelModelState = LabelModel.State.STATUS2
    )

    object Unknown : AbsenceState(
        stringRes = R.string.module_absences_absence_state_unknown,
        apiValue = "unknown",
        labelModelState = LabelModel.State.DEFAULT
    )

    companion object : SealedCompanion<AbsenceState>() {
        // The order here defines sortPriority, so reordering changes how states sort.
        override val sealedMembers: List<AbsenceState> = listOf(
            PendingRequest,
            PendingCancel,
            Approved,
            RejectedRequest,
            RejectedCancellation,
            Canceled,
            Unknown
        )

        // Unknown is supplied as the fallback result for lookups.
        override val findFallback: AbsenceState = Unknown

        // Matching compares apiValue exactly, so any difference in case or spacing in the input
        // does not match.
        override val parsePredicate: (AbsenceState, String) -> Boolean = { cls, arg ->
            cls.apiValue == arg
        }
    }
}
