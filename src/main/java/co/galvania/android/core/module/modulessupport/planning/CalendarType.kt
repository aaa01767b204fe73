/*
 * Lists the calendar kinds and maps them to and from their lowercase API strings.
 */
package co.galvania.android.core.module.modulessupport.planning

enum class CalendarType {
    GENERAL,
    SHIFTS,
    ABSENCES,
    UNKNOWN;

    fun toApiValue(): String = when (this) {
        GENERAL -> "general"
        SHIFTS -> "shifts"
        ABSENCES -> "absences"
        UNKNOWN -> "unknown"
    }

    companion object {
        /**
         * Matching is exact and case-sensitive; any unlisted string yields UNKNOWN, which
         * toApiValue then writes back as "unknown".
         */
        fun parse(input: String): CalendarType {
            return when (input) {
                "general" -> GENERAL
                "shifts" -> SHIFTS
                "absences" -> ABSENCES
                else -> UNKNOWN
            }
        }
    }
}
