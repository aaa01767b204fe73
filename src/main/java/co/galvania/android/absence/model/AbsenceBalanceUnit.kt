/*
 * Maps balance unit strings to enum values; a null or unmatched string becomes UNKNOWN.
 */
package co.galvania.android.absence.model

enum class AbsenceBalanceUnit {
    DAYS,
    HOURS,
    UNKNOWN;

    companion object {
        fun parse(input: String?): AbsenceBalanceUnit {
            return when (input) {
                "days" -> DAYS
                "hours" -> HOURS
                else -> UNKNOWN
            }
        }
    }

}
