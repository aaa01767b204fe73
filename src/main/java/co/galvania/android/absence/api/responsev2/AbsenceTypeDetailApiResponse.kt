/*
 * Describes an absence type from the API and maps it to the AbsenceType model. Only the id is read
 * from the linked group, and the per-right flags come from an optional right response instead of
 * this type.
 */
package co.galvania.android.absence.api.responsev2

import co.galvania.android.absence.model.AbsenceType
import co.galvania.android.core.api.hateoas.HateosPropertyProxy

/**
 * Represents a absence type response
 */
data class AbsenceTypeDetailApiResponse(val id: String,
                                        val name: String,
                                        val description: String?,
                                        val absence_type_group: HateosPropertyProxy<AbsenceTypeGroupDetailApiResponse>,
                                        val position: Int,
                                        val include_in_group_total: Boolean,
                                        val show_balance: Boolean,
                                        val ask_description: Boolean,
                                        val allow_auto_select: Boolean,
                                        val balance_required: Boolean,
                                        val requestable: Boolean) {
    /**
     * With a null absenceRight, approver visibility, priority and the full-day, half-day and hour
     * flags all fall back to false, so a type mapped without a right allows no half days.
     */
    fun toAbsenceType(absenceRight: AbsenceRightDetailApiResponse?): AbsenceType {
        // The type's own flags are interleaved with the right's, and description comes last, so
        // the order must match the AbsenceType constructor.
        return AbsenceType(
                id,
                name,
                absence_type_group.value.id,
                position,
                absenceRight?.is_approver_visible ?: false,
                include_in_group_total,
                show_balance,
                absenceRight?.ask_priority ?: false,
                absenceRight?.allow_full_day ?: false,
                absenceRight?.allow_half_day ?: false,
                absenceRight?.allow_hours ?: false,
                allow_auto_select,
                ask_description,
                balance_required,
                description)
    }
}
