/*
 * Exposes app settings and localized strings to React Native JavaScript as module constants, and
 * lets scripts fetch the logged-in user and write to the native log. Injected services supply the
 * config, the supported locales, the user and the module list. getConstants builds a "strings" map
 * per supported locale and a "settings" map from package, device and config values. getUser turns
 * the user into a JS-readable map through a JSON round trip and answers through a Promise.
 */
package co.galvania.android.reactnativebridge

import android.content.res.Configuration
import android.provider.Settings
import android.util.Log

import co.selrania.android.kotlin.getString
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.module.ModuleManager

import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.language.LocaleManager
import com.obravia.android.spencer.core.user.UserProvider
import com.obravia.android.spencer.core.utils.GsonParser
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.gson.reflect.TypeToken

import java.util.Locale

import org.koin.core.KoinComponent
import org.koin.core.inject

class SpencerRNConstants(reactApplicationContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactApplicationContext),
    KoinComponent {

    /**
     * Injected lazily through Koin, so each service is resolved on first use rather than when the
     * module is constructed.
     */
    private val userProvider: UserProvider by inject()

    private val config: SpencerConfig by inject()
    private val localeManager: LocaleManager by inject()
    private val moduleManager: ModuleManager by inject()

    /**
     * Lazy, so the module list is read once, on the first string lookup, and then cached; it holds
     * only the names of modules flagged as React Native modules.
     */
    private val reactNativeModulesNames: List<String> by lazy {
        moduleManager.allModules.filter { it.isReactNativeModule }.map { it.moduleName }
    }

    /**
     * React Native reads these constants when the module is set up, so both maps reflect state at
     * that moment; the JS side sees the keys "strings" and "settings".
     */
    override fun getConstants(): Map<String, Any> {
        getSettings()
        return mapOf(
            STRINGS to getCoreStrings(),
            SETTINGS to getSettings()
        )
    }

    private fun getSettings(): Map<String, Any> {
        // Both safe-area insets are always sent as 0.0, and the company id is sent as text rather
        // than a number.
        return mapOf(
            SETTINGS_APP_NAME to (getAppName() ?: "Spencer"),
            SETTINGS_APP_VERSION to getAppVersion(),
            SETTINGS_UNIQUE_ID to getUniqueID(),
            SETTINGS_LOCALE to Locale.getDefault().toLanguageTag(),
            SETTINGS_SAFE_ARE_TOP_INSET to 0.0,
            SETTINGS_SAFE_AREA_BOTTOM_INSET to 0.0,
            SETTINGS_API_BASE_URL to config.api.baseUrl,
            SETTINGS_COMPANY_ID to config.app.company.id.toString(),
            SETTINGS_API_TIMEOUT_INTERVAL to config.api.defaultTimeOutInterval
        )
    }

    private fun getAppName(): String? {
        return reactApplicationContext.getString("app_name_internal")
    }

    /**
     * The result maps each supported locale's language tag to a map from resource name to its text
     * in that locale, e.g. "nl-BE" -> {"core_ok" -> "OK"}.
     */
    private fun getCoreStrings(): HashMap<String, Map<String, String?>> {
        // Reflection over the generated string resource class yields one field per string resource
        // name.
        val fields = co.selrania.android.spencer.core.R.string::class.java.fields
        val stringKeys: MutableList<String> = mutableListOf()

        (fields.indices).forEach { index ->
            val name = fields[index].name
            // This is a case-sensitive substring match, so "core" anywhere in the name qualifies,
            // not just at the start.
            if (name.contains(CORE_STRINGS_PREFIX)) {
                stringKeys.add(fields[index].name)
            } else {
                // Module names match case-insensitively as substrings, so a module "Survey" picks
                // up "survey_title"; a name matching two modules is added twice, but associateWith
                // keeps one entry per key.
                reactNativeModulesNames.forEach { moduleName ->
                    if (name.contains(moduleName, ignoreCase = true)) {
                        stringKeys.add(fields[index].name)
                    }
                }
            }
        }

        val locales: MutableList<Locale> = localeManager.supportedLocales.toMutableList()
        var stringsMap: HashMap<String, Map<String, String?>> = hashMapOf()

        locales.forEach { locale ->
            val configuration = Configuration(reactApplicationContext.resources.configuration)
            configuration.setLocale(locale)

            val key = locale.toLanguageTag()
            // A context is built from the locale-adjusted configuration for each key, so every
            // lookup resolves against that locale's resources.
            val values = stringKeys.associateWith { stringKey ->
                reactApplicationContext.createConfigurationContext(configuration).getString(stringKey)
            }
            stringsMap[key] = values
        }

        return stringsMap
    }

    private fun getAppVersion(): String {
        val manager = reactApplicationContext.packageManager
        val info = manager.getPackageInfo(
            reactApplicationContext.packageName, 0
        )
        return info.versionName
    }

    /**
     * The ANDROID_ID from secure settings serves as the device identifier sent to JavaScript.
     */
    private fun getUniqueID(): String {
        return Settings.Secure.getString(
          reactApplicationContext.contentResolver, Settings.Secure.ANDROID_ID
        )
    }

    /**
     * A logged-out user resolves to null rather than rejecting; any failure to serialize, parse or
     * convert the user rejects with the same message under TAG.
     */
    @ReactMethod
    fun getUser(promise: Promise) {

        if (userProvider.isLoggedIn ) {
            val userData = GsonParser.getSingleton().GsonDataToString(userProvider.getUser())
            if (userData != null) {
                val parser = GsonParser.getSingleton()
                var userDataMap: Map<String, Any>? = null
                try {
                    // The round trip through JSON turns the user object into a generic map; Gson
                    // reads JSON numbers in such a map as Double.
                    userDataMap = parser.gson.fromJson(userData, object : TypeToken<Map<String, Any>>() {}.type)
                } catch (e: Exception) {
                    // Parse errors are logged, not rethrown, which leaves the map null so the next
                    // line rejects.
                    ServiceProvider.get(LoggingService::class.java).log(parser, e)
                }
                if (userDataMap == null) return promise.reject(TAG, "Unable to read the user")
                val map = SpencerMapParser.mapToWritableMap(userDataMap)
                if (map == null) return promise.reject(TAG, "Unable to read the user")
                promise.resolve(map)
            } else promise.reject(TAG, "Unable to read the user")
        } else {
            promise.resolve(null)
        }
    }

    @ReactMethod
    fun logNative(message: String) {
        Log.i(TAG, message)
    }

    /**
     * JavaScript looks the module up under this name.
     */
    override fun getName(): String {
        return SPENCER_INTERFACE_NAME
    }

    companion object {
        private const val SPENCER_INTERFACE_NAME = "SpencerConstants"
        private const val TAG = "SpencerRN"
        private const val STRINGS = "strings"
        private const val SETTINGS = "settings"
        private const val SETTINGS_LOCALE = "locale"

        private const val SETTINGS_UNIQUE_ID = "uniqueID"

        private const val SETTINGS_APP_VERSION = "appVersion"
        private const val SETTINGS_SAFE_AREA_BOTTOM_INSET = "safeAreaBottomInset"
        private const val SETTINGS_SAFE_ARE_TOP_INSET = "safeAreaTopInset"
        private const val SETTINGS_API_BASE_URL = "apiBaseUrl"
        private const val SETTINGS_API_TIMEOUT_INTERVAL = "apiTimeoutInterval"
        private const val SETTINGS_COMPANY_ID = "companyId"
        private const val SETTINGS_APP_NAME = "appName"

        private const val CORE_STRINGS_PREFIX = "core"
    }
}
