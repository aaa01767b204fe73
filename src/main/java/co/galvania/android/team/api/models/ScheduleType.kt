/*
 * Kinds of scheduled period, with parse mapping lowercase strings to values.
 */
package co.galvania.android.team.api.models

enum class ScheduleType {

    ABSENT,
    WORK_FROM_HOME,
    NON_WORKING_DAY,
    WORK,
    PUBLIC_HOLIDAY,
    UNKNOWN;

    companion object {

        /**
         * Matching is exact and case-sensitive, so any other string, such as "Absent", gives
         * UNKNOWN rather than an error.
         */
        fun parse(input: String): ScheduleType {
            return when (input) {
                "absent" -> ABSENT
                "work_from_home" -> WORK_FROM_HOME
                "non_working_day" -> NON_WORKING_DAY
                "public_holiday" -> PUBLIC_HOLIDAY
                "work" -> WORK
                else -> UNKNOWN
            }
        }

    }

}
