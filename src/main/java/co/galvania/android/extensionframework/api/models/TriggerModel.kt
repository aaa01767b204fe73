package co.galvania.android.extensionframework.api.models

import com.google.gson.annotations.SerializedName

/**
 * Representation of a trigger
 *
 * @param id The backend ID for the trigger
 * @param title The title of the actual trigger
 * @param description The description of the actual trigger
 * @param friendlyName The friendly BE trigger name
 * @param primaryActionButtonTitle The primary action button title
 * @param secondaryActionButtonTitle The secondary action button title
 */
data class TriggerModel(
        val id: Int,
        val title: String,
        val description: String,
        @SerializedName("friendly_name")
        val friendlyName: String,
        @SerializedName("primary_action_button_title")
        val primaryActionButtonTitle: String,
        @SerializedName("secondary_action_button_title")
        val secondaryActionButtonTitle: String?
)
