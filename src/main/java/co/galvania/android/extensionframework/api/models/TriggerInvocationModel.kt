package co.galvania.android.extensionframework.api.models

import com.google.gson.annotations.SerializedName

/**
 * Representation of a trigger invocation
 *
 * @param id The backend ID for the invocation
 * @param primaryAction The url for the primary action
 * @param secondaryAction The url for the secondary action
 * @param ttl The time when a trigger invocation expires
 * @param trigger The trigger model for this invocation
 */
data class TriggerInvocationModel(
        val id: Int,
        @SerializedName("primary_action")
        val primaryAction: String,
        @SerializedName("secondary_action")
        val secondaryAction: String,
        val ttl: String,
        val trigger: TriggerModel)
