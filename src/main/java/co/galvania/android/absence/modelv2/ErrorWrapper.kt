/*
 * Wraps a replaceable, nullable list of ErrorData entries, null by default.
 */
package co.galvania.android.absence.modelv2

data class ErrorWrapper (
        var data: List<ErrorData>? = null
)
