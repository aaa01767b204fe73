/*
 * Holds an absence right's type and flags for which request forms, such as hours or half days, it
 * permits.
 */
package co.galvania.android.absence.model

data class AbsenceRight(
        val id: String,
        val absenceType: AbsenceType,
        val askPriority: Boolean,
        val allowFullDay: Boolean,
        val allowHalfDay: Boolean,
        val allowHours: Boolean,
        val allowMultipleDays: Boolean,
        val isApproverVisible: Boolean
)
