/*
 * Converts approval states to and from their lowercase API strings, so an unrecognised value
 * becomes UNKNOWN instead of failing.
 */
package co.galvania.android.absence.api.responsev2

enum class ApprovalState {
    REQUESTED,
    APPROVED,
    REJECTED,
    UNKNOWN;

    fun toApiValue() = when (this) {
        REQUESTED -> "requested"
        APPROVED -> "approved"
        REJECTED -> "rejected"
        UNKNOWN -> "unknown"
    }

    companion object {
        /**
         * Matching is exact and case-sensitive, so "Approved" or "unknown" both yield UNKNOWN.
         */
        fun parse(input: String) = when (input) {
            "requested" -> REQUESTED
            "approved" -> APPROVED
            "rejected" -> REJECTED
            else -> UNKNOWN
        }
    }
}
