/*
 * Holds one absence right as sent by the API and maps it to the AbsenceRight model, building the
 * nested absence type from the linked type detail and this right's own flags.
 */
package co.galvania.android.absence.api.responsev2

import co.galvania.android.absence.model.AbsenceRight
import co.galvania.android.core.api.hateoas.HateosPropertyProxy

/**
 * Represents an absence type right detail response
 */
data class AbsenceRightDetailApiResponse(val id: String,
                                         val absence_type: HateosPropertyProxy<AbsenceTypeDetailApiResponse>,
                                         val ask_priority: Boolean,
                                         val allow_full_day: Boolean,
                                         val allow_half_day: Boolean,
                                         val allow_hours: Boolean,
                                         val allow_multiple_days: Boolean,
                                         val is_approver_visible: Boolean) {
    /**
     * The absence type is built by passing this response into the type detail's toAbsenceType, so
     * the right's flags also set the type's approver-visible, priority and day/hour flags.
     */
    fun toAbsenceRight(): AbsenceRight {
        // All booleans are passed by position, so their order must match the AbsenceRight
        // constructor; swapping two of them would still compile.
        return AbsenceRight(
                id,
                absence_type.value.toAbsenceType(this),
                ask_priority,
                allow_full_day,
                allow_half_day,
                allow_hours,
                allow_multiple_days,
                is_approver_visible)
    }
}
