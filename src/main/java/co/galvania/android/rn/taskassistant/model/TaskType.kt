/*
 * Converts task type text from the API to enum constants and back. parse matches exact strings and
 * falls back to UNKNOWN for anything else. toApiValue maps every constant, UNKNOWN included, to
 * its text, so parse(toApiValue(x)) returns x for each constant.
 */
package co.galvania.android.rn.taskassistant.model

enum class TaskType {
    HOLIDAY,
    CIRCUMSTANTIAL,
    SHIFTSWAP,
    SHOPPING_CART,
    UNKNOWN;

    companion object {
        private const val SHOPPING_CART_TXT = "shopping-cart"
        private const val HOLIDAY_TXT = "holiday"
        private const val CIRCUMSTANTIAL_TXT = "circumstantial"
        private const val SHIFT_SWAP_TXT = "shift-swap"
        private const val UNKNOWN_TXT = "unknown"

        /**
         * Matching is exact and case-sensitive: for example "Holiday" or "shift_swap" both become
         * UNKNOWN.
         */
        fun parse(input: String): TaskType = when (input) {
            SHOPPING_CART_TXT -> SHOPPING_CART
            HOLIDAY_TXT -> HOLIDAY
            CIRCUMSTANTIAL_TXT -> CIRCUMSTANTIAL
            SHIFT_SWAP_TXT -> SHIFTSWAP
            else -> UNKNOWN
        }

        /**
         * The when covers every constant with no else branch, so adding a constant fails to
         * compile until it gets a text here.
         */
        fun toApiValue(input: TaskType): String = when (input) {
            HOLIDAY -> HOLIDAY_TXT
            CIRCUMSTANTIAL -> CIRCUMSTANTIAL_TXT
            SHIFTSWAP -> SHIFT_SWAP_TXT
            SHOPPING_CART -> SHOPPING_CART_TXT
            UNKNOWN -> UNKNOWN_TXT
        }
    }
}
