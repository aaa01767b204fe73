/*
 * Maps an absence period detail response onto the AbsencePeriod model. The absence type is derived
 * from the embedded type and right details, and state, shift and priority are converted through
 * their model parsers.
 */
package co.galvania.android.absence

import co.galvania.android.absence.api.responsev2.AbsenceRightDetailApiResponse
import co.galvania.android.absence.api.responsev2.AbsencePeriodDetailApiResponse
import co.galvania.android.absence.api.responsev2.AbsenceTypeDetailApiResponse
import co.galvania.android.absence.model.AbsencePeriod
import co.galvania.android.absence.model.AbsencePeriodApprover
import co.galvania.android.absence.model.AbsencePeriodShift
import co.galvania.android.absence.model.AbsencePriority
import co.galvania.android.absence.model.AbsenceState
import io.reactivex.functions.Function

internal object AbsenceProviderV2PeriodMapper : Function<AbsencePeriodDetailApiResponse, AbsencePeriod> {
    override fun apply(apiAbsencePeriod: AbsencePeriodDetailApiResponse): AbsencePeriod {
        // The embedded values are cast to the detail response types. A value of any other type
        // throws ClassCastException and fails this mapping.
        val absenceType = (apiAbsencePeriod.absence_type.value as AbsenceTypeDetailApiResponse).toAbsenceType(apiAbsencePeriod.absence_right.value as AbsenceRightDetailApiResponse)
        return AbsencePeriod(
            id = apiAbsencePeriod.id,
            absenceType = absenceType,
            start = apiAbsencePeriod.start,
            end = apiAbsencePeriod.end,
            state = AbsenceState.find(apiAbsencePeriod.state),
            description = apiAbsencePeriod.description,
            feedback = apiAbsencePeriod.feedback,
            shift = AbsencePeriodShift.parse(apiAbsencePeriod.shift),
            priority = apiAbsencePeriod.priority?.let { AbsencePriority.parse(it) },
            approver = apiAbsencePeriod.approver?.let { AbsencePeriodApprover(absenceType.isApproverVisible, it.value,  "") },
            requester = apiAbsencePeriod.user.value,
            totalDays = apiAbsencePeriod.total_days,
            totalHours = apiAbsencePeriod.total_hours
        )
    }
}
