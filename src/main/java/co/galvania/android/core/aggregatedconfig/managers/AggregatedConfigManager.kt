/*
 * Keeps the merged company and client configuration that decides which modules are enabled and
 * what settings each one gets. The companion merges a raw company map and a client model into an
 * AggregatedConfigModel, and turns one module's entry into a typed object through a Gson round
 * trip. The instance holds the current merge, built from storage when it is constructed. On
 * foreground, with a logged-in user and an existing config, fetchNewConfig zips both API calls,
 * then merges and stores the result. After a successful fetch, sync loads the enabled modules,
 * runs verifyConfiguration, applies the module manager and fires the config-update events.
 * verifyConfiguration refills the shared brokenModules list, which isModuleEnabled consults, so a
 * module missing a required field reads as disabled.
 */
package co.galvania.android.core.aggregatedconfig.managers

import android.content.Intent
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.BuildConfig
import co.galvania.android.core.aggregatedconfig.AggregatedConfig
import co.galvania.android.core.aggregatedconfig.AggregatedConfigStatic
import co.galvania.android.core.aggregatedconfig.api.AggregatedConfigApi
import co.galvania.android.core.aggregatedconfig.api.ClientConfigModel
import co.galvania.android.core.aggregatedconfig.data.AGModuleConfig
import co.galvania.android.core.aggregatedconfig.data.AGModuleConfigRequiredField
import co.galvania.android.core.aggregatedconfig.data.AggregatedConfigModel
import co.galvania.android.core.aggregatedconfig.exceptions.AGModuleConfigResolveException
import co.galvania.android.core.aggregatedconfig.storage.AggregatedConfigStorage
import co.galvania.android.core.api.ApiUtils
import co.galvania.android.core.coreabstractions.StateAwareInstance
import co.galvania.android.core.module.AbstractModule
import co.galvania.android.core.module.ModuleManager
import co.galvania.android.core.module.lifecycle.LifeCycleManager
import co.galvania.android.core.version.models.AppVersionUpdateModel
import co.galvania.android.reactnativebridge.events.RNAppLifecycleEventTypes
import co.galvania.android.reactnativebridge.events.RNAppLifecycleEvents
import com.obravia.android.spencer.core.user.UserProvider
import com.obravia.android.spencer.core.utils.GsonParser
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.JvmStatic
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Backing class for [AggregatedConfig][co.galvania.android.core.aggregatedconfig.AggregatedConfig]
 */
internal class AggregatedConfigManager(
        internal val aggregatedConfigStorage: AggregatedConfigStorage,
        internal val aggregatedConfigApi: AggregatedConfigApi,
        private val moduleManager: ModuleManager,
        private val userProvider: UserProvider
) : StateAwareInstance(), AggregatedConfig<AggregatedConfigModel>, KoinComponent {

    /**
     * Injected by Koin at first access; it is used only in sync, to fire the config update on the
     * main thread.
     */
    internal val lifeCycleManager: LifeCycleManager by inject()

    companion object : AggregatedConfigStatic<AggregatedConfigModel, ClientConfigModel> {
        // Held in the companion, so it is shared by every instance. The copy-on-write list lets
        // isModuleEnabled read it while verifyConfiguration clears and refills it on another
        // thread. A module missing two required fields is added twice, which does not change
        // contains checks.
        private val brokenModules: MutableList<String> = CopyOnWriteArrayList()

        private val gson by lazy {
            Gson()
        }

        @JvmStatic
        override fun <ModuleConfigType : Any> resolveConfigForModule(
                aggregatedConfigModel: AggregatedConfigModel?,
                moduleName: String,
                moduleClass: Class<ModuleConfigType>
        ): ModuleConfigType? {
            // modulesConfiguration is a list of single-key maps, and the match looks only at each
            // map's first key. A null model or no matching entry gives null.
            return aggregatedConfigModel?.modulesConfiguration
                    ?.find {
                        it.keys.first() == moduleName
                    }
                    ?.let {
                        try {
                            // The untyped entry is written back to JSON and parsed into the target
                            // class, so Gson's own field mapping, including SerializedName,
                            // applies. Any parse failure is logged and yields null.
                            gson.fromJson(gson.toJson(it[moduleName]), moduleClass)
                        } catch (e: Exception) {
                            ServiceProvider.get<LoggingService>().log(this, e)
                            null
                        }
                    }
        }

        @JvmStatic
        override fun <ModuleConfigType : Any> resolveConfigForModule(
                aggregatedConfigModel: AggregatedConfigModel?,
                module: AbstractModule,
                moduleModelClass: Class<ModuleConfigType>
        ): ModuleConfigType? {
            return resolveConfigForModule(aggregatedConfigModel, module.moduleName, moduleModelClass)
        }

        @JvmStatic
        override fun mergeConfig(companyConfig: Map<String, Any?>?,
                        clientConfig: ClientConfigModel?): AggregatedConfigModel? {
            // A missing side yields no merge at all. At construction, this makes config null
            // whenever storage lacks either part.
            if (companyConfig == null || clientConfig == null) {
                return null
            }
            val enabledModules: MutableList<String> = mutableListOf()

            // If the value is not a list, the cast fails and no module is enabled. Example:
            // enabled_modules ["chat","pay"] with restricted ["pay"] gives ["chat"], in the same
            // order.
            companyConfig["enabled_modules"]?.let {
                (it as? List<String>)?.forEach {
                    if (!clientConfig.restrictedModules.contains(it))
                        enabledModules.add(it)
                }
            }

            val modules = mutableListOf<Map<String, Any>>()

            // Each top-level key outside the ignored set whose value is a map becomes a single-key
            // entry. Example: {"chat":{"x":1},"name":"a"} gives [{"chat":{"x":1}}], because "name"
            // is not a map.
            for (key in companyConfig.keys) {
                if (AggregatedConfigModel.IGNORED_FIELDS_FOR_MODULES_CONFIGURATION.contains(key)) {
                    continue
                }

                companyConfig[key]?.let {
                    if (it is Map<*, *>) {
                        modules.add(hashMapOf(Pair(key, it)))
                    }
                }
            }

            return AggregatedConfigModel(
                    enabledModules,
                    modules
            )
        }
    }

    /**
     * Runs before the init block and reads whatever storage holds at construction time.
     */
    private var config: AggregatedConfigModel? = mergeConfig(aggregatedConfigStorage.companyConfig, aggregatedConfigStorage.clientConfig)

    override fun getConfig() = config

    fun setConfig(config: AggregatedConfigModel?) {
        this.config = config
    }

    init {
        // Adds this instance to the context-aware lifecycle listener registry.
        LifeCycleManager.ContextAware.registerListener(this)
    }

    override fun onAppUpdate(versionData: AppVersionUpdateModel) {
        // Clearing config makes newConfigIsForced report true. While config is null, onForeground
        // skips fetching.
        forceConfigUpdate()
    }

    override fun onForeground() {
        super.onForeground()
        // No network work happens for a logged-out user.
        if (!userProvider.isLoggedIn) {
            return
        }

        // The null check and the fetch both run on the IO dispatcher. sync runs only when the
        // merge succeeded.
        launch(Dispatchers.IO) {
            if (getConfig() == null)
                return@launch
            val success = fetchNewConfig()

            if (success) sync()
        }
    }

    override suspend fun sync() {
        // The same guards are repeated here because sync can also be called directly.
        if (getConfig() == null || !userProvider.isLoggedIn) {
            return
        }

        // Loading happens before this run's verification, so the brokenModules left by the
        // previous verification decide which modules load.
        moduleManager.getAllModules().filter {
            isModuleEnabled(it)
        }.forEach {
            moduleManager.loadModule(it)
        }

        // Refills brokenModules before the module manager applies its changes.
        verifyConfiguration()

        moduleManager.apply()
        // Inform that module config changed
        withContext(Dispatchers.Main) {
            // Listeners are told on the main thread, and React Native is notified after that.
            lifeCycleManager.fireConfigUpdate()
        }
        RNAppLifecycleEvents.sendEvent(RNAppLifecycleEventTypes.COMPANY_CONFIG_UPDATED)
        RNAppLifecycleEvents.sendEvent(RNAppLifecycleEventTypes.ENABLED_MODULES_UPDATED)
    }

    override fun <ModuleConfigType : Any> getModuleConfig(moduleModelClass: Class<ModuleConfigType>): ModuleConfigType? {
        // Get Module Name from modelClass
        val annotation = moduleModelClass.annotations.find {
            it is AGModuleConfig
        } ?: return null

        return resolveConfigForModule(getConfig(), (annotation as AGModuleConfig).moduleName, moduleModelClass).also {
            // Only checked models log a missing or unparsable config.
            if (it == null && annotation.checked) {
                ServiceProvider.get<LoggingService>().log(this, AGModuleConfigResolveException("Failed to parse the model for ${annotation.moduleName}"))
            }
        }
    }

    override fun onLogout() {
        super.onLogout()
        // The in-memory config is dropped at once, while erasing storage runs in a launched
        // coroutine.
        config = null
        launch {
            eraseConfig()
        }
    }

    override suspend fun verifyConfiguration(): List<AGModuleConfigResolveException> {
        val errors = mutableListOf<AGModuleConfigResolveException>()
        // Broken modules are recomputed on every verification
        brokenModules.clear()

        // Unknown Modules
        getConfig()?.enabledModules?.forEach { module ->
            if (moduleManager.getAllModules().none { it.moduleName == module }) {
                AGModuleConfigResolveException("Unknown module $module in \"enabled modules\"").also {
                    logAGException(it)
                    errors.add(it)
                    ServiceProvider.get<LoggingService>().log(this, it)
                }
            }
        }

        // Unknown module config
        getConfig()?.modulesConfiguration?.forEach { moduleConfigMap ->
            if (moduleManager.getAllModules().none { moduleConfigMap.containsKey(it.moduleName) }) {
                AGModuleConfigResolveException("Unknown module ${moduleConfigMap.keys.firstOrNull()} in module config").also {
                    logAGException(it)
                    errors.add(it)
                    ServiceProvider.get<LoggingService>().log(this, it)
                }
            }
        }

        // Fields not there
        moduleManager.getAllModules().map {
            it.moduleConfigModel
        }.filterNotNull().forEach { moduleModelClass ->
            for (annotation in moduleModelClass.annotations) {
                if (annotation !is AGModuleConfig) continue

                // Get all fields
                moduleModelClass.declaredFields.filter {
                    it.annotations.isNotEmpty()
                }.forEach {
                    // Only annotated fields are scanned. A required field is looked up by its
                    // Kotlin name, unless SerializedName gives the JSON name. Example: a required
                    // field userId with SerializedName("user_id") is checked as "user_id".
                    var isRequired = false
                    var name = ""
                    for (fieldAnnotation in it.annotations) {
                        if (fieldAnnotation is AGModuleConfigRequiredField) {
                            // the JSON name, when a SerializedName gives one, holds in whichever order they come
                            if (name.isEmpty()) name = it.name
                            isRequired = true
                        }

                        if (fieldAnnotation is SerializedName) {
                            name = fieldAnnotation.value
                        }
                    }

                    // Fields that are not required are skipped.
                    if (!isRequired) {
                        return@forEach
                    }

                    // Only modules that have a configuration entry are checked
                    getConfig()?.modulesConfiguration?.find {
                        it.keys.contains(annotation.moduleName)
                    }?.let { moduleConfig ->
                        val fields = moduleConfig[annotation.moduleName] as? Map<String, Any>

                        // If an entry's value is not a map, it counts as missing every required
                        // field. Example: {"chat":{"a":1}} with required "b" marks chat broken.
                        if (fields == null || !fields.containsKey(name)) {
                            brokenModules.add(annotation.moduleName)

                            AGModuleConfigResolveException.fieldNotFound(annotation, name, moduleModel = moduleModelClass).also {
                                logAGException(it)
                                errors.add(it)
                                ServiceProvider.get<LoggingService>().log(this, it)
                            }
                        }
                    }
                }
            }
        }

        return errors
    }

    override suspend fun fetchNewConfig(): Boolean {
        // blockingSubscribe holds the IO thread until both calls finish. zip pairs the company and
        // client responses, and a failure in either becomes false through onErrorResumeNext.
        return withContext(Dispatchers.IO) {
            var maybeSuccess = false

            Observable.zip(
                    ApiUtils.addApiLogic(aggregatedConfigApi.getCompanyConfig()),
                    ApiUtils.addApiLogic(aggregatedConfigApi.getClientConfig()),
                    BiFunction<Map<String, Any>, ClientConfigModel, Boolean> { companyConfig, clientConfig ->
                        mergeConfig(companyConfig, clientConfig)?.also {
                            // Memory and storage are updated only when the merge is non-null, and
                            // the write happens inside the zip function.
                            config = it

                            aggregatedConfigStorage.companyConfig = companyConfig
                            aggregatedConfigStorage.clientConfig = clientConfig
                        } != null
                    })
                    .onErrorResumeNext(Function<Throwable, ObservableSource<out Boolean>> {
                        ServiceProvider.get<LoggingService>().log(this@withContext, it)
                        Observable.just(false)
                    }).blockingSubscribe({
                        // If several pairs are emitted, the last one decides the result.
                        maybeSuccess = it
                    }, {
                        ServiceProvider.get<LoggingService>().log(this@withContext, it)
                        maybeSuccess = false
                    }, { })

            maybeSuccess
        }
    }

    override fun isModuleEnabled(moduleName: String): Boolean {
        // True only if the module is listed as enabled and was not marked broken. Example: enabled
        // ["chat"] with broken ["chat"] gives false.
        return getConfig()?.enabledModules
                ?.contains(moduleName) == true && !brokenModules.contains(moduleName)
    }

    override fun isModuleEnabled(module: AbstractModule): Boolean {
        return getConfig()?.enabledModules
                ?.contains(module.moduleName) == true && !brokenModules.contains(module.moduleName)
    }

    override fun <ModuleConfigType : Any> applyToIntent(intent: Intent, moduleModelClass: Class<ModuleConfigType>): Intent {
        val config = getModuleConfig(moduleModelClass)
        // The extra is read as a JSON string and parsed into a map.
        val somePropsData = GsonParser.getSingleton().parseFromJsonString(intent.getStringExtra("KEY_INITIAL_PROPS"), Map::class.java)
        val someProps = (somePropsData as? Map<String, Any>)?.toMutableMap()

        // If either the typed config or the parsed props are missing, the intent is returned
        // untouched.
        if (config != null && someProps != null) {
            // The module's typed config object is put under "companyConfig".
            someProps["companyConfig"] = config
        } else {
            return intent
        }

        // The map is serialized back to JSON under the same key.
        intent.putExtra("KEY_INITIAL_PROPS", GsonParser.getSingleton().GsonDataToString(someProps))
        return intent
    }

    override fun applyToIntent(intent: Intent, moduleName: String): Intent {
        // An unknown module, or one without a config model class, leaves the intent unchanged.
        return moduleManager.findModuleByName(moduleName)?.let {
            it.moduleConfigModel?.let {
                applyToIntent(intent, it)
            } ?: intent
        } ?: intent
    }

    override fun newConfigIsForced(): Boolean {
        // A null config means a fresh fetch is required.
        return getConfig() == null
    }

    override fun forceConfigUpdate() {
        // Only memory is cleared; the stored company and client config remain.
        config = null
    }

    override fun <ModuleConfigType : Any> resolveConfigForModule(
            module: AbstractModule,
            moduleModelClass: Class<ModuleConfigType>
    ): ModuleConfigType? {
        return resolveConfigForModule(getConfig(), module, moduleModelClass)
    }

    override fun <ModuleConfigType : Any> resolveConfigForModule(
            module: String,
            moduleModelClass: Class<ModuleConfigType>
    ): ModuleConfigType? {
        return resolveConfigForModule(getConfig(), module, moduleModelClass)
    }

    internal suspend fun eraseConfig() {
        // The stored parts are cleared on the IO dispatcher.
        withContext(context = Dispatchers.IO) {
            aggregatedConfigStorage.companyConfig = null
            aggregatedConfigStorage.clientConfig = null
        }
    }

    /**
     * Logs the exception to the crash logging service, ignoring any failure
     */
    private fun logAGException(exception: AGModuleConfigResolveException) {
        try {
            // A failure in crash logging is swallowed, so verification continues.
            ServiceProvider.get<CrashLoggingService>().logException(exception)
        } catch (e: Exception) {
            /* NOOP */
        }
    }

    // ---------------------------------------------------------------------------------------------
    // 	Test Helpers
    // ---------------------------------------------------------------------------------------------

    fun invokeOnStorage(closure: (AggregatedConfigStorage) -> Unit) {
        // The closure runs only when the build type is not "release".
        if (BuildConfig.BUILD_TYPE != "release")
            closure(aggregatedConfigStorage)
    }
}
