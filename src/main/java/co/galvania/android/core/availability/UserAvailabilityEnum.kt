/*
 * Maps user availability states to and from the API's string values.
 */
package co.galvania.android.core.availability

enum class UserAvailabilityEnum {
    ABSENT, AT_WORK, WORK_FROM_HOME, NON_WORKING_DAY, UNKNOWN;

    fun toApiValue() =
            when (this) {
                ABSENT -> STR_ABSENT
                AT_WORK -> STR_AT_WORK
                WORK_FROM_HOME -> STR_WORK_FROM_HOME
                NON_WORKING_DAY -> STR_NON_WORKING_DAY
                UNKNOWN -> STR_UNKNOWN
            }

    companion object {
        private const val STR_ABSENT = "absent"
        private const val STR_AT_WORK = "at_work"
        private const val STR_WORK_FROM_HOME = "work_from_home"
        private const val STR_NON_WORKING_DAY = "non_working_day"
        /**
         * parse sends every unmatched input to UNKNOWN, so parse(toApiValue()) gives back the same
         * constant for all five values.
         */
        private const val STR_UNKNOWN = ""

        /**
         * Matching is exact and case-sensitive, so "Absent" parses to UNKNOWN.
         */
        fun parse(input: String) =
                when (input) {
                    STR_ABSENT -> ABSENT
                    STR_AT_WORK -> AT_WORK
                    STR_WORK_FROM_HOME -> WORK_FROM_HOME
                    STR_NON_WORKING_DAY -> NON_WORKING_DAY
                    else -> UNKNOWN
                }
    }
}
