/*
 * Carries one absence period for approval: its type, time span, state, shift, the people involved
 * and its totals.
 */
package co.galvania.android.absence.approval.model

import co.galvania.android.absence.model.AbsencePeriodApprover
import co.galvania.android.absence.model.AbsencePeriodShift
import co.galvania.android.absence.model.AbsencePriority
import co.galvania.android.absence.model.AbsenceState
import co.galvania.android.absence.model.AbsenceType

import com.obravia.android.spencer.core.user.data.SpencerUser

import org.joda.time.DateTime

/**
 * Only description and priority are var, so they can be reassigned after construction; the totals,
 * feedback, approver and requester may be null.
 */
data class ApprovalAbsencePeriod(
    val id: String,
    val absenceType: AbsenceType,
    val start: DateTime,
    val end: DateTime,
    val state: AbsenceState,
    var description: String?,
    val feedback: String?,
    val shift: AbsencePeriodShift,
    var priority: AbsencePriority?,
    val approver: AbsencePeriodApprover?,
    val requester: SpencerUser?,
    val totalDays: Float?,
    val totalHours: Float?
)
