/*
 * Approval payload carrying a new state and an optional reason.
 */
package co.galvania.android.absence.api.requestv2

data class ApprovalPutBody(val state: String, val reason: String?)
