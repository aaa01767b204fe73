/*
 * Stores two configuration blobs as JSON files in the app's private storage: a typed client config
 * and an untyped company map. Each is exposed as a property whose getter reads and parses the file
 * and whose setter rewrites it, or deletes it when given null. Nothing is cached, so every access
 * goes to disk. Reads swallow any exception and return null, so a missing file and an unreadable
 * file look the same. isPossibleToStore only reports whether a user is logged in, and the property
 * accessors do not check it, so callers must.
 */
package co.galvania.android.core.aggregatedconfig.storage

import android.content.Context

import co.galvania.android.core.aggregatedconfig.api.ClientConfigModel
import co.galvania.android.core.coreabstractions.StateAwareInstance
import co.galvania.android.core.extensions.asJson

import com.obravia.android.spencer.core.user.UserProvider
import com.google.gson.Gson

import java.io.InputStreamReader

class AggregatedConfigStorage @JvmOverloads constructor(
    private val context: Context,
    private val userProvider: UserProvider? = null
) : StateAwareInstance() {

    companion object {
        private const val PREFIX = "spencer_aggregated_config"
        private const val STORAGE_CLIENT_CONFIG_FILE_NAME = "${PREFIX}_client_config.json"
        private const val STORAGE_COMPANY_CONFIG_FILE_NAME = "${PREFIX}_company_config.json"
    }

    /**
     * Each get parses the file afresh with Gson, so two reads return separate objects, and
     * assigning null removes the file.
     */
    var clientConfig: ClientConfigModel?
        get() = readClientConfig()
        set(value) = writeClientConfig(value)

    var companyConfig: Map<String, Any?>?
        get() = readCompanyConfig()
        set(value) = writeCompanyConfig(value)

    /**
     * False whenever the constructor was called without a UserProvider, because that argument
     * defaults to null.
     */
    fun isPossibleToStore(): Boolean {
        return userProvider != null && userProvider.isLoggedIn
    }

    private fun writeCompanyConfig(dataModel: Map<String, Any?>?) {
        // Missing data (or no output stream) removes the stored file
        dataModel?.let { model ->
            context
                .openFileOutput(STORAGE_COMPANY_CONFIG_FILE_NAME, Context.MODE_PRIVATE)?.use {
                    // MODE_PRIVATE truncates the file, so the previous content is fully replaced
                    // rather than appended to.
                    it.write(Gson().toJson(model).toByteArray(Charsets.UTF_8))
                }
        } ?: context.deleteFile(STORAGE_COMPANY_CONFIG_FILE_NAME)
    }

    private fun readCompanyConfig(): Map<String, Any?>? {
        return try {
            // Gson turns untyped JSON numbers into Double, so a stored 3 reads back as 3.0 in the
            // map.
            context.openFileInput(STORAGE_COMPANY_CONFIG_FILE_NAME).use {
                (Gson().fromJson(InputStreamReader(it, Charsets.UTF_8), Map::class.java) as? Map<String, Any?>)
            }
        } catch (ex: Exception) {
            // A missing file (FileNotFoundException) and malformed JSON both end here and produce
            // null.
            null
        }
    }

    private fun readClientConfig(): ClientConfigModel? {
        return try {
            context.openFileInput(STORAGE_CLIENT_CONFIG_FILE_NAME).use {
                Gson().fromJson(InputStreamReader(it, Charsets.UTF_8), ClientConfigModel::class.java)
            }
        } catch (ex: Exception) {
            null
        }
    }

    private fun writeClientConfig(dataModel: ClientConfigModel?) {
        // Missing data (or no output stream) removes the stored file
        dataModel?.let { model ->
            context
                .openFileOutput(STORAGE_CLIENT_CONFIG_FILE_NAME, Context.MODE_PRIVATE)?.use {
                    it.write(model.asJson?.toByteArray(Charsets.UTF_8))
                }
        } ?: context.deleteFile(STORAGE_CLIENT_CONFIG_FILE_NAME)
    }
}
