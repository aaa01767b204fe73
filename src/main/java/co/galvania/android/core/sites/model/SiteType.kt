/*
 * Enumerates site kinds, with UNKNOWN as the catch-all.
 */
package co.galvania.android.core.sites.model

enum class SiteType {
    SPENCER_OFFICE,
    CLIENT_OFFICE,
    UNKNOWN;

    companion object {
        /**
         * Matches exact lowercase strings only; any other input yields UNKNOWN instead of
         * throwing.
         */
        fun parse(input: String) = when (input) {
            "spencer_office" -> SPENCER_OFFICE
            "client_office" -> CLIENT_OFFICE
            else -> UNKNOWN
        }
    }
}
