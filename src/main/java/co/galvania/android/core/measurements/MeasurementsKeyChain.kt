/*
 * Keeps a single measurements token as JSON in a secure preferences store and reads it back with
 * Gson. The store is built lazily on first use from the storage named by KEY_KEY_CHAIN, together
 * with a legacy view of the private SharedPreferences of the same name and the supplied key
 * provider. writeToken replaces the stored value, and clear empties the whole store.
 */
package co.galvania.android.core.measurements

import android.content.Context
import android.content.SharedPreferences

import androidx.core.content.edit

import co.galvania.android.authentication.data.spencerstorage.SpencerSecureStorage
import co.galvania.android.authentication.data.storage.IKeyProvider
import co.galvania.android.core.measurements.model.MeasurementsTokenModel

import com.google.gson.Gson

class MeasurementsKeyChain(private val context: Context, private val keyProvider: IKeyProvider) {

    companion object {
        private const val KEY_KEY_CHAIN = "MEASUREMENTS_KEYCHAIN"
        private const val KEY_TOKEN = "MEASUREMENTS_TOKEN"
    }

    val gson by lazy { Gson() }

    /**
     * Built once on first access, so the context and key provider are only used from that point
     * on.
     */
    private val keyStore: SharedPreferences by lazy {
        SpencerSecureStorage.init(context, KEY_KEY_CHAIN)
                .withLegacy(
                        SpencerSecureStorage.legacy(
                                context.getSharedPreferences(KEY_KEY_CHAIN, Context.MODE_PRIVATE),
                                keyProvider
                        )
                )
    }

    /**
     * Returns null when no token has been written or after clear has run; otherwise it parses the
     * stored JSON.
     */
    fun getToken(): MeasurementsTokenModel? {
        return keyStore.getString(KEY_TOKEN, null)?.let {
            gson.fromJson(it, MeasurementsTokenModel::class.java)
        }
    }

    fun writeToken(token: MeasurementsTokenModel) = keyStore.edit {
        putString(KEY_TOKEN, gson.toJson(token))
    }

    /**
     * Removes every entry in this store, not only the token.
     */
    fun clear() = keyStore.edit { clear() }
}
