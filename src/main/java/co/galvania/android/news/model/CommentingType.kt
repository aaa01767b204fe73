/*
 * Maps commenting mode strings to enum values; parse matches only exact lowercase "internal",
 * "external" or "none", and any other input becomes UNKNOWN.
 */
package co.galvania.android.news.model

enum class CommentingType {
    INTERNAL,
    EXTERNAL,
    NONE,
    UNKNOWN;

    companion object {
        fun parse(input: String) : CommentingType {
            return when(input) {
                "internal" -> INTERNAL
                "external" -> EXTERNAL
                "none" -> NONE
                else -> UNKNOWN
            }
        }
    }
}
