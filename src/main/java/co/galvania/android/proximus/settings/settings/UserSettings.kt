/*
 * UI-side settings model mirroring ApiUserSettings. Its two conversions let the provider work in
 * UserSettings while the data manager uses ApiUserSettings.
 */
package co.galvania.android.proximus.settings.settings

import co.galvania.android.proximus.settings.api.model.ApiUserSettings

/**
 * autoApprovals is false when no value is given.
 */
data class UserSettings(
    val autoApprovals: Boolean = false
) {
    fun toApiUserSettings() = ApiUserSettings(auto_approve = autoApprovals)

    companion object {
        fun fromApiUserSettings(apiUserSettings: ApiUserSettings): UserSettings {
            return UserSettings(autoApprovals = apiUserSettings.auto_approve)
        }
    }
}
