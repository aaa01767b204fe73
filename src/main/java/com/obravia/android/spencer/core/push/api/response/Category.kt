/*
 * Gson-mapped push topic where displayName and canBeToggled use snake_case JSON keys and the other
 * fields use their own names.
 */
package com.obravia.android.spencer.core.push.api.response

import com.google.gson.annotations.SerializedName

/**
 * JvmOverloads gives Java callers constructors that leave out description and canBeToggled.
 */
data class Category @JvmOverloads constructor(
    var name: String,
    var module: String,
    @SerializedName(DISPLAY_NAME)
    var displayName: String,
    var category: String,
    var description: String? = null,
    @SerializedName(CAN_BE_TOGGLED)
    var canBeToggled: Boolean = false

) {
    companion object {
        private const val CAN_BE_TOGGLED = "can_be_toggled"
        private const val DISPLAY_NAME = "display_name"
    }
}
