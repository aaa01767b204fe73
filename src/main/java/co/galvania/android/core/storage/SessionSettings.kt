/*
 * Typed SharedPreferences access, plus a constant naming the preferences file to pass in.
 */
package co.galvania.android.core.storage

import android.content.SharedPreferences

class SessionSettings(originalPreferences: SharedPreferences) : SharedPrefSettings(originalPreferences) {
    companion object {
        const val SHARED_SETTINGS_NAME = "session_settings"
    }

}
