/*
 * Exposes app state to React Native under the module name NativeAppInfo. The state covers
 * environment, the logged-in user, locale, enabled modules with their menu items, company
 * configuration and enabled feature flags. Each value has a private builder shared by two paths.
 * The promise-based React methods serialize it through resolvePromise, while getConstants gathers
 * all six into one map and serializes it once as a JSON string under initialAppInfo. Dependencies
 * are injected lazily from Koin, so each resolves on first use rather than at construction.
 */
package co.galvania.android.reactnativebridge.bridged

import co.galvania.android.core.aggregatedconfig.AggregatedConfig
import co.galvania.android.core.aggregatedconfig.data.AggregatedConfigModel
import co.galvania.android.core.featureflags.SPFeatureFlagProvider
import co.galvania.android.core.featureflags.config.FeatureFlag
import co.galvania.android.core.module.ModuleManager

import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.language.LocaleManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.user.UserProvider
import com.obravia.android.spencer.core.user.data.SpencerUser
import com.obravia.android.spencer.core.utils.GsonParser
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

import org.koin.core.KoinComponent
import org.koin.core.inject

class RNAppInfo(reactApplicationContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactApplicationContext), KoinComponent {

    // Dependencies ----------------------------------------------------------------------------------------------------

    private val userProvider by inject<UserProvider>()

    private val localeManager by inject<LocaleManager>()

    private val moduleManager by inject<ModuleManager>()

    private val spencerUriBuilder by inject<SpencerUriBuilder>()

    private val aggregatedConfig by inject<AggregatedConfig<AggregatedConfigModel>>()

    // Data ------------------------------------------------------------------------------------------------------------

    private fun resolvePromise(promise: Promise, data: Any?) {
        try {
            // A null conversion result is turned into a thrown Error, so the catch below rejects
            // the promise with code "1" instead of resolving with null.
            promise.resolve(GsonParser.singleton.GsonDataToString(data) ?: throw Error("failed to convert data to json string"))
        } catch (e: Throwable) {
            promise.reject("1", e.message)
        }
    }

    private fun getEnvironmentData(): String = SpencerConfig.parseEnvironment(reactApplicationContext).asString

    @ReactMethod
    fun getEnvironment(promise: Promise) {
        // Resolves with the plain string, unlike the other promise getters, which go through
        // resolvePromise and JSON.
        promise.resolve(this.getEnvironmentData())
    }

    /**
     * The user is read only while isLoggedIn is true; otherwise null is passed on to the caller.
     */
    private fun getUserData(): SpencerUser? =
        if (userProvider.isLoggedIn) userProvider.user else null

    @ReactMethod
    fun getUser(promise: Promise) = resolvePromise(promise, this.getUserData())

    /**
     * Returns a language tag such as "en-US" via Locale.toLanguageTag; getLocale and getConstants
     * both call it directly.
     */
    @ReactMethod
    fun getLocaleData(): String = localeManager.fetchPreferredLocale().toLanguageTag()

    @ReactMethod
    fun getLocale(promise: Promise) = promise.resolve(getLocaleData())

    private fun getEnabledModulesData(): List<RNModuleItem> {
        val preferredLocale = localeManager.fetchPreferredLocale()
        // Applies the preferred locale to the React context before titles are resolved, so
        // getString below returns menu titles in that language.
        localeManager.forceLocale(reactApplicationContext, preferredLocale)

        // Foundation modules are left out, and a module whose getMenuItems returns null still
        // appears, with an empty menu list.
        return moduleManager.enabledModules.filter { !it.isFoundationModule }
            .map { module ->
                RNModuleItem(
                    module.moduleName,
                    module.getMenuItems(spencerUriBuilder)?.map {
                        // it.title is passed to Context.getString, so it is a string resource id
                        // that is turned into display text here.
                        RNMenuItem(it.identifier, reactApplicationContext.getString(it.title), it.iconName)
                    } ?: emptyList()
                )
            }
    }

    @ReactMethod
    fun getEnabledModules(promise: Promise) = resolvePromise(promise, getEnabledModulesData())

    /**
     * A missing aggregated config yields an empty list rather than null.
     */
    private fun getCompanyConfigData(): List<Map<String, Any>> =
        aggregatedConfig.getConfig()?.modulesConfiguration ?: emptyList()

    @ReactMethod
    fun getCompanyConfig(promise: Promise) = resolvePromise(promise, getCompanyConfigData())

    /**
     * Holds the key of every FeatureFlag entry the provider reports as enabled; disabled flags are
     * simply absent.
     */
    private fun getFeatureFlagData(): List<String> =
        FeatureFlag.values().filter { SPFeatureFlagProvider.isFeatureEnabled(it) }.map { it.key }

    // React Native -----------------------------------------------------------------------------------------------------

    override fun getName() = "NativeAppInfo"

    override fun getConstants(): MutableMap<String, Any> {
        // All six values are computed synchronously when React Native asks for constants,
        // including the locale change made in getEnabledModulesData.
        val appInfo = mapOf(
            Pair("environment", getEnvironmentData()),
            Pair("user", getUserData()),
            Pair("locale", getLocaleData()),
            Pair("enabledModules", getEnabledModulesData()),
            Pair("companyConfig", getCompanyConfigData()),
            Pair("featureFlags", getFeatureFlagData())
        )
        val jsonData = GsonParser.singleton.GsonDataToString(appInfo)

        // If serialization returns null, the module exposes no constants, so JavaScript must cope
        // with initialAppInfo being undefined.
        return if (jsonData != null) {
            mutableMapOf(Pair("initialAppInfo", jsonData))
        } else {
            mutableMapOf()
        }
    }

}
