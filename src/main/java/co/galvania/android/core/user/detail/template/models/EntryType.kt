/*
 * Maps template entry type strings to entry kinds by exact, case-sensitive match, with UNKNOWN for
 * anything else.
 */
package co.galvania.android.core.user.detail.template.models

enum class EntryType {
    PROPERTY,
    ADDITIONAL_FIELD,
    UNKNOWN;

    companion object {
        fun parse(input: String): EntryType = when(input) {
            "property" -> PROPERTY
            "additional_field" -> ADDITIONAL_FIELD
            else -> UNKNOWN
        }
    }
}
