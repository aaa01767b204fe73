/*
 * Converts approval kinds to and from their hyphenated API strings; any string not listed parses
 * to UNKNOWN instead of throwing.
 */
package co.galvania.android.absence.api.responsev2

enum class ApprovalType {
    ABSENCE_PERIOD_REQUEST,
    ABSENCE_PERIOD_CANCELLATION,
    SHIFT_SWAP,
    UNKNOWN;

    companion object {

        /**
         * Matching is exact, so "shift_swap" or "Shift-Swap" yields UNKNOWN.
         */
        fun parse(input: String) = when (input) {
            "absence-period-request" -> ABSENCE_PERIOD_REQUEST
            "absence-period-cancellation" -> ABSENCE_PERIOD_CANCELLATION
            "shift-swap" -> SHIFT_SWAP
            else -> UNKNOWN
        }
    }

    /**
     * UNKNOWN writes "unknown", which parse maps back to UNKNOWN.
     */
    fun toApiValue() = when (this) {
        ABSENCE_PERIOD_REQUEST -> "absence-period-request"
        ABSENCE_PERIOD_CANCELLATION -> "absence-period-cancellation"
        SHIFT_SWAP -> "shift-swap"
        UNKNOWN -> "unknown"
    }
}
