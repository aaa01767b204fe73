/*
 * Supplies React Native, under the name NativeConstants, with four constants: app name, version
 * name, the device ANDROID_ID and the raw client configuration as JSON. Each is read on every
 * getConstants call from the Android context or from the Koin-injected SpencerConfig.
 */
package co.galvania.android.reactnativebridge.bridged

import android.provider.Settings

import co.selrania.android.kotlin.getString

import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.utils.GsonParser
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

import org.koin.core.KoinComponent
import org.koin.core.inject

class RNConstants(reactApplicationContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactApplicationContext), KoinComponent {

    companion object {
        private const val APP_NAME: String = "appName"
        private const val APP_VERSION: String = "version"
        private const val UNIQUE_ID: String = "uniqueId"
        private const val CLIENT_CONFIG: String = "clientConfig"
    }

    private val spencerConfig by inject<SpencerConfig>()

    /**
     * The app name falls back to "Spencer" when the app_name_internal string lookup returns null.
     */
    override fun getConstants(): MutableMap<String, Any?> = mutableMapOf(
        Pair(APP_NAME, getAppName() ?: "Spencer"),
        Pair(APP_VERSION, getAppVersion()),
        Pair(UNIQUE_ID, getUniqueID()),
        Pair(CLIENT_CONFIG, getClientConfig())
    )

    override fun getName() = "NativeConstants"

    private fun getAppName(): String? {
        return reactApplicationContext.getString("app_name_internal")
    }

    private fun getAppVersion(): String {
        // Flags value 0 requests only the basic package info, which is enough to read versionName.
        val pInfo = reactApplicationContext.packageManager.getPackageInfo(
            reactApplicationContext.packageName, 0
        )
        return pInfo.versionName
    }

    private fun getUniqueID(): String {
        // ANDROID_ID is the platform's per-device identifier, scoped per app signing key, and it
        // can change after a factory reset.
        return Settings.Secure.getString(
            reactApplicationContext.contentResolver,
            Settings.Secure.ANDROID_ID
        )
    }

    private fun getClientConfig(): String {
        // When serialization returns null, the literal text "null" is sent, which JSON.parse on
        // the JavaScript side reads as null.
        return GsonParser.singleton.GsonDataToString(spencerConfig.rawConfig) ?: "null"
    }

}
