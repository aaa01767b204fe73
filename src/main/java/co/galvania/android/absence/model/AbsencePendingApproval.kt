/*
 * Holds one absence request awaiting approval: its time span, state, type, shift, requesting user
 * and approver, with description and priority optional and simulation off by default.
 */
package co.galvania.android.absence.model

import com.obravia.android.spencer.core.user.data.SpencerUser

import org.joda.time.DateTime

data class AbsencePendingApproval(
    val id: String,
    val start: DateTime,
    val end: DateTime,
    val state: AbsenceState,
    val description: String? = null,
    val simulation: Boolean = false,
    val shift: String,
    val priority: String? = null,
    val requester: SpencerUser,
    val approver: String,
    val absenceType: AbsenceType
)
