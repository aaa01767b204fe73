/*
 * Stores one TokenModel as JSON under a single key in secure preferences, which are built on first
 * use, and uses Gson to convert it both ways.
 */
package co.galvania.android.core.getstream

import android.content.Context
import android.content.SharedPreferences

import co.galvania.android.authentication.data.spencerstorage.SpencerSecureStorage
import co.galvania.android.authentication.data.storage.IKeyProvider
import co.galvania.android.core.getstream.models.TokenModel

import com.google.gson.Gson

class GetStreamKeyChain(private val context: Context, private val keyProvider: IKeyProvider) {

    companion object {
        private const val KEY_STREAMS_KEY_CHAIN = "STREAMS_KEY_CHAIN"
        private const val KEY_STREAMS_TOKEN = "GET_STREAMS_TOKEN"
    }

    val gson by lazy {
        Gson()
    }

    // Secure storage that also wraps the legacy shared preferences of the same name
    private val keyStore: SharedPreferences by lazy {
        // Built on first access, this joins the secure store with plain private preferences opened
        // under the same name, using the injected key provider.
        SpencerSecureStorage.init(context, KEY_STREAMS_KEY_CHAIN)
                .withLegacy(SpencerSecureStorage.legacy(context.getSharedPreferences(KEY_STREAMS_KEY_CHAIN, Context.MODE_PRIVATE), keyProvider))
    }

    fun getToken(): TokenModel? {
        // Returns null when no token was ever written; otherwise the stored JSON is parsed back
        // into a TokenModel.
        return keyStore.getString(KEY_STREAMS_TOKEN, null)?.let {
            gson.fromJson(it, TokenModel::class.java)
        }
    }

    fun writeToken(token: TokenModel) {
        with(keyStore.edit()) {
            // Each write replaces any earlier token, so only the latest one is kept.
            putString(KEY_STREAMS_TOKEN, gson.toJson(token))
            apply()
        }
    }
}
