/*
 * Implements SharedPreferences by passing each call to one backing store. That store is the given
 * preferences wrapped in EncryptedSharedPreferences when the subclass reports LEGACY mode and a
 * key provider was supplied; otherwise it is the given preferences used directly. Subclasses only
 * supply the mode, and the store is chosen on first use and then kept. getLong and getFloat read
 * through the full map rather than the typed getters. A Kotlin-style edit helper creates an
 * editor, applies the changes and saves them in one call.
 */
package co.galvania.android.authentication.data.spencerstorage

import android.content.SharedPreferences

import co.galvania.android.authentication.data.storage.EncryptedSharedPreferences
import co.galvania.android.authentication.data.storage.IKeyProvider

abstract class AbstractSpencerSecureStorage @JvmOverloads constructor(
    private val originalPreferences: SharedPreferences,
    private val keyProvider: IKeyProvider? = null
) : SharedPreferences {

    internal abstract val mode: Configuration.SecureStorageMode

    // Legacy storages with a key provider are read through the encrypting wrapper
    private val sharedPreferences: SharedPreferences by lazy {
        if (mode == Configuration.SecureStorageMode.LEGACY && keyProvider != null)
            EncryptedSharedPreferences(originalPreferences, keyProvider)
        else
            originalPreferences
    }

    override fun contains(key: String?): Boolean =
        sharedPreferences.contains(key)

    override fun getBoolean(key: String?, defValue: Boolean): Boolean =
        sharedPreferences.getBoolean(key, defValue)

    override fun unregisterOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) =
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(listener)

    override fun getInt(key: String?, defValue: Int): Int =
        sharedPreferences.getInt(key, defValue)

    override fun getAll(): MutableMap<String, *> =
        sharedPreferences.all

    override fun edit(): SharedPreferences.Editor =
        sharedPreferences.edit()

    override fun getLong(key: String?, defValue: Long): Long =
        sharedPreferences.all[key]?.let { it as? Long } ?: defValue

    override fun getFloat(key: String?, defValue: Float): Float =
        sharedPreferences.all[key]?.let { it as? Float } ?: defValue

    override fun getStringSet(key: String?, defValues: MutableSet<String>?): MutableSet<String>? =
        sharedPreferences.getStringSet(key, defValues)

    override fun registerOnSharedPreferenceChangeListener(listener: SharedPreferences.OnSharedPreferenceChangeListener?) =
        sharedPreferences.registerOnSharedPreferenceChangeListener(listener)

    override fun getString(key: String?, defValue: String?): String? =
        sharedPreferences.getString(key, defValue)

    /**
     * With commit the write is synchronous and its Boolean result is dropped. The default apply
     * saves in the background.
     */
    fun edit(commit: Boolean = false, action: SharedPreferences.Editor.() -> Unit) {
        edit().apply {
            action(this)
            if (commit) commit() else apply()
        }
    }

    companion object Configuration {

        enum class SecureStorageMode {
            LEGACY, CURRENT
        }
    }
}
