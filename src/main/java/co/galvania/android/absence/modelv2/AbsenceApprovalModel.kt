/*
 * Holds one approval request as an immutable value: requester, approver, state, time span, and the
 * absence period and type group it concerns.
 */
package co.galvania.android.absence.modelv2

import co.galvania.android.absence.api.responsev2.ApprovalState
import co.galvania.android.absence.api.responsev2.ApprovalType
import co.galvania.android.absence.model.AbsencePeriod
import com.obravia.android.spencer.core.user.data.SpencerUser
import org.joda.time.DateTime

/**
 * Only requestedAt may be null; to change a field, build a new instance with copy().
 */
data class AbsenceApprovalModel(
        val id: String,
        val type: ApprovalType,
        val requester: SpencerUser,
        val requestedAt: DateTime?,
        val state: ApprovalState,
        val completed: Boolean,
        val approver: SpencerUser,
        val start: DateTime,
        val end: DateTime,
        val absencePeriod: AbsencePeriod,
        val absenceTypeGroup: AbsenceTypeGroup,
        val delegate: Boolean
)
