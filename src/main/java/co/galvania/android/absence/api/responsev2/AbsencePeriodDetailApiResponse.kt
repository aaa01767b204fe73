/*
 * Carries one absence period's detail response, where right, type, user and optional approver are
 * HATEOAS proxies, and turns it into an AbsencePeriod. State, shift and priority arrive as strings
 * and are parsed by the model types; id, dates, description, feedback and the day and hour totals
 * pass through unchanged.
 */
package co.galvania.android.absence.api.responsev2

import co.galvania.android.absence.model.AbsencePeriod
import co.galvania.android.absence.model.AbsencePeriodApprover
import co.galvania.android.absence.model.AbsencePeriodShift
import co.galvania.android.absence.model.AbsencePriority
import co.galvania.android.absence.model.AbsenceState
import co.galvania.android.core.api.hateoas.HateosPropertyProxy

import com.obravia.android.spencer.core.user.data.SpencerUser

import org.joda.time.DateTime

data class AbsencePeriodDetailApiResponse(val id: String, val start: DateTime, val end : DateTime,
                                          val state: String, val shift: String, val priority: String?,
                                          val total_days: Float?, val total_hours: Float?,
                                          val absence_right: HateosPropertyProxy<AbsenceRightDetailApiResponse>,
                                          val absence_type: HateosPropertyProxy<AbsenceTypeDetailApiResponse>,
                                          val user: HateosPropertyProxy<SpencerUser>,
                                          val approver: HateosPropertyProxy<SpencerUser>?,
                                          val feedback: String?, val description: String?
) {

    /**
     * Maps the response to the domain model, resolving each HATEOAS proxy through its value.
     */
    fun toAbsencePeriod(): AbsencePeriod {
        // The type is built from the type detail combined with the right detail, so both proxies
        // are resolved here.
        val type = absence_type.value.toAbsenceType(absence_right.value)
        val state = AbsenceState.find(state)
        val shift = AbsencePeriodShift.parse(shift)
        // A missing priority stays null instead of being parsed.
        val prio =  priority?.let {
            AbsencePriority.parse(it)
        }
        // A present approver proxy becomes an approver built with true and an empty string;
        // without one the period has no approver.
        val approver: AbsencePeriodApprover? = approver?.let { AbsencePeriodApprover(true, it.value, "") }
        val user = user.value
        return AbsencePeriod(id, type, start, end, state, description, feedback, shift, prio, approver, user, total_days, total_hours)
    }

}
