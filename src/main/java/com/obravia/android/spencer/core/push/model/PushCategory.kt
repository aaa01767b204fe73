/*
 * Describes one push category read from JSON through Gson, with snake_case keys for the display
 * name, toggle flag and enabled flag. The category string is mapped to a Type on first access.
 */
package com.obravia.android.spencer.core.push.model

import com.google.gson.annotations.SerializedName

data class PushCategory(
        val name: String,
        val module: String,
        @SerializedName(DISPLAY_NAME) val displayName: String,
        val category: String,
        val description: String? = null,
        @SerializedName(CAN_BE_TOGGLED) val canBeToggled: Boolean = false,
        @SerializedName(ENABLED) var isEnabled: Boolean = false
) {

    enum class Type {
        FUNCTIONALITY,
        GENERAL
    }

    /**
     * Only the exact string "functionality" gives FUNCTIONALITY, and any other value, such as
     * "news", falls back to GENERAL.
     */
    val type: Type by lazy {
        when (category) {
            TYPE_FUNCTIONALITY -> Type.FUNCTIONALITY
            else -> Type.GENERAL
        }
    }

    companion object {
        private const val DISPLAY_NAME = "display_name"
        private const val CAN_BE_TOGGLED = "can_be_toggled"
        private const val ENABLED = "enabled"
        private const val TYPE_FUNCTIONALITY = "functionality"
    }
}
