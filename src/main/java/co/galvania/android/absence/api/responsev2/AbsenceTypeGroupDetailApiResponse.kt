/*
 * Converts the absence type group response, whose property names stay snake_case, into the domain
 * AbsenceTypeGroup. The response is also nested, through a HateosPropertyProxy, inside
 * ApiAbsenceApprovalContextModel. toAbsenceTypeGroup is the one conversion step. It copies each
 * field one-to-one under its camelCase name.
 */
package co.galvania.android.absence.api.responsev2

import co.galvania.android.absence.modelv2.AbsenceTypeGroup

/**
 * Mirrors the absence type group contract. See [AbsenceTypeGroup]
 */
data class AbsenceTypeGroupDetailApiResponse(
    val id: String,
    val config_id: String,
    val name: String,
    val show_balance: Boolean,
    val approval_add_reason_for_rejection: Boolean,
    val approval_add_reason_for_rejection_mandatory: Boolean,
    val select_time_minimum_amount_of_minutes: Int,
    val select_time_cap_of_minutes: Int,
    val select_time_interval_of_minutes: Int,
    val select_time_maximum_number_of_minutes: Int,
    val display_absence_type_description: Boolean,
    val can_cancel_pending_absence_period: Boolean,
    val can_cancel_approved_absence_period: Boolean,
    val can_edit_pending_absence_period: Boolean,
    val can_edit_approved_absence_period: Boolean,
    val has_time_accounts: Boolean,
) {
    /**
     * Does no validation or unit conversion. The minute settings (minimum, cap, interval and
     * maximum) pass through unchanged, so no range rules between them are enforced here.
     */
    fun toAbsenceTypeGroup(): AbsenceTypeGroup {
        // Named arguments tie each value to its parameter. Reordering either constructor therefore
        // cannot silently swap the many same-typed Boolean and Int fields.
        return AbsenceTypeGroup(
            id = id,
            configId = config_id,
            name = name,
            showBalance = show_balance,
            approvalAddReasonForRejection = approval_add_reason_for_rejection,
            approvalAddReasonForRejectionMandatory = approval_add_reason_for_rejection_mandatory,
            selectTimeMinimumAmountOfMinutes = select_time_minimum_amount_of_minutes,
            selectTimeCapOfMinutes = select_time_cap_of_minutes,
            selectTimeIntervalOfMinutes = select_time_interval_of_minutes,
            selectTimeMaximumNumberOfMinutes = select_time_maximum_number_of_minutes,
            displayAbsenceTypeDescription = display_absence_type_description,
            canCancelPendingAbsencePeriod = can_cancel_pending_absence_period,
            canCancelApprovedAbsencePeriod = can_cancel_approved_absence_period,
            canEditPendingAbsencePeriod = can_edit_pending_absence_period,
            canEditApprovedAbsencePeriod = can_edit_approved_absence_period,
            hasTimeAccounts = has_time_accounts
        )
    }
}
