/*
 * Saves one PublicConfig as JSON in a secure preferences store and reads it back. The store is
 * created lazily on first use and is combined through withLegacy with a store built from the
 * private preferences file of the same name and the key provider.
 */
package co.galvania.android.core.app.publicconfig

import android.content.Context
import android.content.SharedPreferences
import co.galvania.android.authentication.data.spencerstorage.SpencerSecureStorage
import co.galvania.android.authentication.data.storage.IKeyProvider
import co.galvania.android.core.app.publicconfig.models.PublicConfig
import com.google.gson.Gson

class PublicConfigKeyChain(private val context: Context, private val keyProvider: IKeyProvider) {

    companion object {
        private const val KEY_KEY_CHAIN = "PUBLIC_CONFIG_KEYCHAIN"
        private const val KEY_CONFIG = "PUBLIC_CONFIG"
    }

    private val keyStore: SharedPreferences by lazy {
        SpencerSecureStorage.init(context, KEY_KEY_CHAIN)
               .withLegacy(
                    SpencerSecureStorage.legacy(
                        context.getSharedPreferences(KEY_KEY_CHAIN, Context.MODE_PRIVATE),
                        keyProvider
                    )
                )
    }
    val gson: Gson by lazy { Gson() }


    /**
     * Returns null when no config has been written, otherwise parses the saved JSON with Gson.
     */
    fun getConfig(): PublicConfig? = keyStore.getString(KEY_CONFIG, null)?.let{
                    gson.fromJson(it, PublicConfig::class.java)
                }

    fun writeConfig(config: PublicConfig) {
        keyStore.edit().apply {
            putString(KEY_CONFIG, gson.toJson(config))
            apply()
        }
    }

    fun clear() {
        keyStore.edit().apply {
            // Removes every entry in this store, not just the config key.
            clear()
            apply()
        }
    }

}
