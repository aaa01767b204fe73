/*
 * Carries one absence type group's settings as an immutable value: flags for cancelling or editing
 * pending and approved periods, rejection-reason options and minute limits for time selection.
 */
package co.galvania.android.absence.modelv2

/**
 * Only name may be null; the minute Ints are stored as given, with no range check, so zero or
 * negative values pass through.
 */
data class AbsenceTypeGroup(
        val id: String,
        val configId: String,
        val name: String?,
        val showBalance: Boolean,
        val approvalAddReasonForRejection: Boolean,
        val approvalAddReasonForRejectionMandatory: Boolean,
        val selectTimeMinimumAmountOfMinutes: Int,
        val selectTimeCapOfMinutes: Int,
        val selectTimeIntervalOfMinutes: Int,
        val selectTimeMaximumNumberOfMinutes: Int,
        val displayAbsenceTypeDescription: Boolean,
        val canCancelPendingAbsencePeriod: Boolean,
        val canCancelApprovedAbsencePeriod: Boolean,
        val canEditPendingAbsencePeriod: Boolean,
        val canEditApprovedAbsencePeriod: Boolean,
        val hasTimeAccounts: Boolean
)
