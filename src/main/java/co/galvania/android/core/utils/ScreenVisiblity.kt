/*
 * Enumerates three visibility states: complete, partial and gone.
 */
package co.galvania.android.core.utils

enum class ScreenVisiblity {
    COMPLETELY,
    PARTIALLY,
    GONE
}
