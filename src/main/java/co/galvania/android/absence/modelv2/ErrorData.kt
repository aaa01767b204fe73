/*
 * Carries one optional error message, which is null unless it is given.
 */
package co.galvania.android.absence.modelv2

data class ErrorData (
        val message : String? = null
)
