/*
 * Typed SharedPreferences access, adding nothing to the shared base class.
 */
package co.galvania.android.core.storage

import android.content.SharedPreferences

class UserSettings(originalPreferences: SharedPreferences) : SharedPrefSettings(originalPreferences)
