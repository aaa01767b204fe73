/*
 * Holds the approvals, absence type group and approval state that an approval card is built from.
 */
package co.galvania.android.absence.approval.card

import co.galvania.android.absence.api.responsev2.ApprovalType
import co.galvania.android.absence.modelv2.AbsenceApprovalModel

data class ApprovalCardConfig(
    val absenceApprovals: List<AbsenceApprovalModel>,
    val absenceTypeGroup: String,
    val absenceState: ApprovalType
)
