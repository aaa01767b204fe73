/*
 * Converts an absence period as it comes from the API, with state, shift and priority as strings
 * and its type, user and approver behind HATEOAS proxies, into the AbsencePeriod model.
 * toApprovalAbsencePeriod reads each proxy's value and parses the string fields into their model
 * types.
 */
package co.galvania.android.absence.approval.api

import co.galvania.android.absence.api.responsev2.AbsenceTypeDetailApiResponse
import co.galvania.android.absence.model.AbsencePeriod
import co.galvania.android.absence.model.AbsencePeriodApprover
import co.galvania.android.absence.model.AbsencePeriodShift
import co.galvania.android.absence.model.AbsencePriority
import co.galvania.android.absence.model.AbsenceState
import co.galvania.android.absence.model.AbsenceType
import co.galvania.android.core.api.hateoas.HateosPropertyProxy

import com.obravia.android.spencer.core.user.data.SpencerUser

import org.joda.time.DateTime

/**
 * Start, end, state and shift must be present. Priority, the totals, the approver, feedback and
 * description may be null.
 */
data class ApiAbsencePeriod(val id: String,
                            val start: DateTime,
                            val end: DateTime,
                            val state: String,
                            val shift: String,
                            val priority: String?,
                            val total_days: Float?,
                            val total_hours: Float?,
                            val absence_type: HateosPropertyProxy<AbsenceTypeDetailApiResponse>,
                            val user: HateosPropertyProxy<SpencerUser>,
                            val approver: HateosPropertyProxy<SpencerUser>?,
                            val feedback: String?,
                            val description: String?) {

    fun toApprovalAbsencePeriod(): AbsencePeriod {
        // The absence type is built from the proxied response with null passed to toAbsenceType.
        val type: AbsenceType = absence_type.value.toAbsenceType(null)
        // A null priority or approver stays null and is not parsed. A present approver is wrapped
        // with true and an empty string, and the user proxy's value becomes the requester.
        return AbsencePeriod(id = id,
                absenceType = type,
                start = start,
                end = end,
                state = AbsenceState.find(state),
                description = description,
                feedback = feedback,
                shift = AbsencePeriodShift.parse(shift),
                priority = priority?.let { AbsencePriority.parse(it) },
                approver = approver?.let { AbsencePeriodApprover(true, it.value, "") },
                requester = user.value,
                totalDays = total_days,
                totalHours = total_hours)
    }
}
