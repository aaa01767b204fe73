/*
 * Parts of a day a shift covers. parse matches exact lowercase strings and maps anything else,
 * including other casing, to UNKNOWN.
 */
package co.galvania.android.team.api.models

enum class ShiftType {

    AMPM,
    AM,
    PARTIAL,
    PM,
    UNKNOWN;


    companion object {

        fun parse(input: String): ShiftType {

            return when (input) {
                "ampm" -> AMPM
                "am" -> AM
                "partial" -> PARTIAL
                "pm" -> PM
                else -> UNKNOWN
            }
        }

    }

}
