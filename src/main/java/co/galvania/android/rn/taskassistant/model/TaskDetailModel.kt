/*
 * Carries one task's id, type text, state, completion flag and request time. Gson reads the
 * request time from the requested_at key.
 */
package co.galvania.android.rn.taskassistant.model

import com.google.gson.annotations.SerializedName

import org.joda.time.DateTime

data class TaskDetailModel(
    val id: String,
    val type: String,
    @SerializedName("requested_at")
    val requestedAt: DateTime,
    val state: String,
    val completed: Boolean
)
