/*
 * Provides a concrete secure storage built through two factories. init opens a named private
 * preferences file that is used directly in CURRENT mode. legacy wraps caller-supplied preferences
 * with a key provider in LEGACY mode. withLegacy copies the entries of an older store into this
 * one and, outside LEGACY mode, then empties the older store; in LEGACY mode it only logs a
 * warning.
 */
package co.galvania.android.authentication.data.spencerstorage

import android.content.Context
import android.content.SharedPreferences

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.authentication.data.storage.IKeyProvider

class SpencerSecureStorage private constructor(
    originalPreferences: SharedPreferences,
    keyProvider: IKeyProvider?,
    override val mode: AbstractSpencerSecureStorage.Configuration.SecureStorageMode
) : AbstractSpencerSecureStorage(originalPreferences, keyProvider) {

    /**
     * Migrates only when the legacy store has entries. Clearing it after a copy makes later calls
     * no-ops. Returns this storage.
     */
    fun withLegacy(
        legacySharedPreferences: SharedPreferences
    ): SharedPreferences {
        if (legacySharedPreferences.all?.isNotEmpty() == true) {
            migrateFromLegacy(legacySharedPreferences)
            if (mode != Configuration.SecureStorageMode.LEGACY)
                // Clearing uses apply, which is queued after the per-entry commits have already
                // written the copied values.
                legacySharedPreferences.edit().clear().apply()
        }
        return this
    }

    private fun migrateFromLegacy(legacySharedPreferences: SharedPreferences) {
        if (mode == Configuration.SecureStorageMode.LEGACY)
            ServiceProvider.get(LoggingService::class.java).log(
                this,
                "Migration from legacySharedPreferences -> legacySharedPreferences. Is it really what you want to do?"
            )
        else
            legacySharedPreferences.all?.forEach { (key, value) ->
                edit().apply {
                    // Values of any other type are dropped silently. The set cast is unchecked
                    // because of erasure, so any set is written as a String set. Keys already
                    // present here are overwritten, and each entry is committed on its own editor.
                    when (value) {
                        is String -> putString(key, value)
                        is Float -> putFloat(key, value)
                        is Boolean -> putBoolean(key, value)
                        is Int -> putInt(key, value)
                        is Long -> putLong(key, value)
                        is MutableSet<*> -> (value as? MutableSet<String>)?.let { putStringSet(key, it) }
                    }
                }.commit()
            }
    }

    companion object {
        private const val SECURE_STORAGE_PREFIX = "SPENCER_SECURE_STORAGE"

        /**
         * The prefix and name are joined without a separator; for example, storageName "user"
         * gives the file "SPENCER_SECURE_STORAGEuser".
         */
        @JvmStatic
        fun init(context: Context, storageName: String): SpencerSecureStorage =
            SpencerSecureStorage(
                originalPreferences = context.getSharedPreferences(SECURE_STORAGE_PREFIX + storageName, Context.MODE_PRIVATE),
                keyProvider = null,
                mode = Configuration.SecureStorageMode.CURRENT
            )

        /**
         * LEGACY mode with a non-null key provider makes all reads and writes go through
         * EncryptedSharedPreferences.
         */
        @JvmStatic
        fun legacy(originalPreferences: SharedPreferences, keyProvider: IKeyProvider): SpencerSecureStorage =
            SpencerSecureStorage(
                originalPreferences = originalPreferences,
                keyProvider = keyProvider,
                mode = Configuration.SecureStorageMode.LEGACY
            )
    }
}
