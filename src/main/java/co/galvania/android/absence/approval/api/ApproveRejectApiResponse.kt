/*
 * Holds the id, resulting state and feedback returned for an approve or reject call.
 */
package co.galvania.android.absence.approval.api

data class ApproveRejectApiResponse constructor(val id: String,
                                                val state: String,
                                                val feedback: String)
