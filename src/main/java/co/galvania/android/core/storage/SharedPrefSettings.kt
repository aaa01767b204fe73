/*
 * Typed wrapper over a SharedPreferences instance, reused by subclasses. Getters return null when
 * the key is absent, so callers can tell an unset key from a stored default. Setters write through
 * apply().
 */
package co.galvania.android.core.storage

import android.content.SharedPreferences

open class SharedPrefSettings(private val originalPreferences: SharedPreferences) {

    /**
     * Because contains is checked first, an absent key yields null and never the fallback passed
     * here.
     */
    fun getBoolean(identifier: String): Boolean? {
        if (originalPreferences.contains(identifier)) return originalPreferences.getBoolean(identifier, false)
        return null
    }

    fun setBoolean(identifier: String, value: Boolean) {
        // apply() updates memory at once and persists on a background thread, so an immediate read
        // sees the value but write failures go unreported.
        originalPreferences.edit().putBoolean(identifier, value).apply()
    }

    fun getInteger(identifier: String): Int? {
        if (originalPreferences.contains(identifier)) return originalPreferences.getInt(identifier, -1)
        return null
    }

    fun setInteger(identifier: String, value: Int) {
        originalPreferences.edit().putInt(identifier, value).apply()
    }

    fun getFloat(identifier: String): Float? {
        if (originalPreferences.contains(identifier)) return originalPreferences.getFloat(identifier, -1f)
        return null
    }

    fun setFloat(identifier: String, value: Float) {
        originalPreferences.edit().putFloat(identifier, value).apply()
    }

    fun getLong(identifier: String): Long? {
        if (originalPreferences.contains(identifier)) return originalPreferences.getLong(identifier, -1)
        return null
    }

    fun setLong(identifier: String, value: Long) {
        originalPreferences.edit().putLong(identifier, value).apply()
    }

    fun getString(identifier: String): String? {
        if (originalPreferences.contains(identifier)) return originalPreferences.getString(identifier, "")
        return null
    }

    fun setString(identifier: String, value: String) {
        originalPreferences.edit().putString(identifier, value).apply()
    }

    fun getStringSet(identifier: String): Set<String>? {
        if (originalPreferences.contains(identifier)) return originalPreferences.getStringSet(identifier, emptySet())
        return null
    }

    fun setStringSet(identifier: String, value: Set<String>) {
        originalPreferences.edit().putStringSet(identifier, value).apply()
    }


    /**
     * Unlike getBoolean, an absent key reads as false here, not null.
     */
    fun hasDone(identifier: String): Boolean = originalPreferences.getBoolean(identifier, false)
    fun setHasDone(identifier: String, state: Boolean) {
        originalPreferences.edit().putBoolean(identifier, state).apply()
    }

    /**
     * Removes every key in this preferences file, including keys not written through this class.
     */
    fun clear() {
        originalPreferences.edit().clear().apply()
    }

}
