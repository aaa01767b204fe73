/*
 * Models an absence type's configuration flags and derives from them which durations and period
 * shifts a request may use. The companion builds a placeholder marked by id "-1", which isUnknown
 * detects. supportedDurationTypes and generateShifts read the same three allow flags in the same
 * order.
 */
package co.galvania.android.absence.model

import android.content.Context
import co.selrania.android.spencer.absences.R

data class AbsenceType(
    val id: String,
    val label: String,
    val groupId: String,
    val sortPosition: Int,
    val isApproverVisible: Boolean,
    val includeInGroupTotal: Boolean,
    private val _showInBalance: Boolean,
    val askPriority: Boolean,
    val allowFullDay: Boolean,
    val allowHalfDay: Boolean,
    val allowHours: Boolean,
    val allowAutoSelect: Boolean,
    val askDescription: Boolean,
    val requiresBalance: Boolean,
    val description: String?
) {
    /**
     * Computed once at construction, and true only for the "-1" id that unknown() assigns.
     */
    val isUnknown: Boolean = id == "-1"

    /**
     * requiresBalance gates the stored flag: with requiresBalance false and _showInBalance true,
     * this returns false.
     */
    val showInBalance get() = if (!requiresBalance) false else _showInBalance

    companion object {
        @JvmStatic
        fun unknown(context: Context): AbsenceType {
            // Every allow flag is false, so both list methods return empty lists for this
            // placeholder, and showInBalance is false.
            return AbsenceType(
                id = "-1",
                label = context.getString(R.string.module_absences_absence_type_unknown),
                groupId = "",
                sortPosition = 0,
                isApproverVisible = false,
                includeInGroupTotal = false,
                _showInBalance = false,
                askPriority = false,
                allowFullDay = false,
                allowHalfDay = false,
                allowHours = false,
                allowAutoSelect = false,
                askDescription = false,
                requiresBalance = true,
                description = null
            )
        }

        /**
         * Each duration carries the shifts it maps to, so Half covers both AM and PM.
         */
        sealed class DurationType(val absencePeriodShifts: List<AbsencePeriodShift>) {
            object Full : DurationType(listOf(AbsencePeriodShift.AMPM))

            object Half : DurationType(listOf(AbsencePeriodShift.AM, AbsencePeriodShift.PM))

            object Hours : DurationType(listOf(AbsencePeriodShift.PARTIAL))
        }
    }

    /**
     * The order is Full, Half, Hours. For example, allowFullDay and allowHours alone give [Full,
     * Hours].
     */
    fun supportedDurationTypes(): List<DurationType> {
        return sequence {
            if (allowFullDay) yield(DurationType.Full)
            if (allowHalfDay) yield(DurationType.Half)
            if (allowHours) yield(DurationType.Hours)
        }.toList()
    }

    /**
     * With all three flags true, this yields AMPM, AM, PM, PARTIAL.
     */
    fun generateShifts(): List<AbsencePeriodShift> {
        return sequence {
            if (allowFullDay) yield(AbsencePeriodShift.AMPM)
            if (allowHalfDay) {
                yield(AbsencePeriodShift.AM)
                yield(AbsencePeriodShift.PM)
            }
            if (allowHours) yield(AbsencePeriodShift.PARTIAL)
        }.toList()
    }
}
