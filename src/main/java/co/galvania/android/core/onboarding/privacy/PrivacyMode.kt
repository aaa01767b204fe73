/*
 * Maps a privacy-mode string to an enum value; matching is exact and case-sensitive, so any other
 * text becomes UNKNOWN.
 */
package co.galvania.android.core.onboarding.privacy

enum class PrivacyMode {
    DIRECT, CHECKBOX, UNKNOWN;

    companion object {

        fun parse(input: String): PrivacyMode {
            return when (input) {
                "direct" -> PrivacyMode.DIRECT
                "checkbox" -> PrivacyMode.CHECKBOX
                else -> PrivacyMode.UNKNOWN
            }
        }
    }
}
