/*
 * Carries the new state and optional feedback; additional_info defaults to AdditionalInfo built
 * from "approval".
 */
package co.galvania.android.absence.approval.api

data class PutApproveRejectBody(val state: String,
                                val feedback: String?,
                                val additional_info: AdditionalInfo = AdditionalInfo("approval"))
