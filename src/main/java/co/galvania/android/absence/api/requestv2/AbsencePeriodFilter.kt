/*
 * Period filters, each holding the lowercase string its value field carries.
 */
package co.galvania.android.absence.api.requestv2

enum class AbsencePeriodFilter (val value : String) {
    REQUESTED("requested"),
    PENDING_APPROVAL("pending-approval")
}
