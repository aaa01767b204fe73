/*
 * Maps template action strings to actions by exact, case-sensitive match; any other string becomes
 * UNKNOWN.
 */
package co.galvania.android.core.user.detail.template.models

enum class ActionType {
    PHONE,
    EMAIL,
    IMAGES,
    SITE,
    UNKNOWN;

    companion object {
        fun parse(input: String): ActionType = when(input) {
            "phone_number" -> PHONE
            "email" -> EMAIL
            "images" -> IMAGES
            "site" -> SITE
            else -> UNKNOWN
        }
    }
}
