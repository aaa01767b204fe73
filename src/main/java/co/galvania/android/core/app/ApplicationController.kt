/*
 * Android application base class that boots the app in a fixed order and keeps locale, memory and
 * lifecycle events in step. onCreate sets up logging and debug checks first, then mobile services,
 * activity tracking, feature flags and the RxJava error handler. Next it starts Koin with the core
 * module followed by feature and app modules. Only after that does it use the injected
 * collaborators, ending with the app-launch event. attachBaseContext runs before all of this, so
 * it reads the config from the base context and builds its own LocaleManager rather than using
 * Koin. Foreground and background changes are forwarded to the lifecycle manager.
 */
package co.galvania.android.core.app

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.os.StrictMode
import co.selrania.android.application.core.Application
import co.selrania.android.mobileservices.core.MSCore
import co.selrania.android.mobileservices.pushes.MSPushes
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.analytics.ListAnalyticsService
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService
import co.selrania.android.serviceprovider.core.logging.DefaultLoggingService
import co.selrania.android.serviceprovider.core.logging.ListLoggingService
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.serviceprovider.firebase.crashlytics.FirebaseCrashlyticsService
import co.galvania.android.authentication.data.storage.IKeyProvider
import co.galvania.android.core.analytic.AnalyticsCustomDimensionHandler
import co.galvania.android.core.api.hateoas.HateoasInliner
import co.galvania.android.core.di.CoreProvider
import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.core.featureflags.SPFeatureFlagProvider
import co.galvania.android.core.module.CoreModule
import co.galvania.android.core.module.ModuleManager
import co.galvania.android.core.module.lifecycle.LifeCycleManager
import co.galvania.android.core.navigation.popBackToRootOrActivity
import co.galvania.android.core.navigation.registerActivity
import co.galvania.android.core.spencerpicasso.SpencerPicasso
import co.galvania.android.core.utils.DeviceInfoUtils
import co.galvania.android.core.version.UpdateManager
import com.obravia.android.spencer.core.bus.GlobalBus
import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.config.SpencerConfigRaw
import com.obravia.android.spencer.core.language.LocaleManager
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.push.firebase.SpencerMessagingService
import com.obravia.android.spencer.core.utils.GsonParser
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins
import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.core.KoinApplication
import org.koin.core.context.startKoin
import java.io.IOException
import java.net.SocketException

abstract class ApplicationController : Application() {

    /**
     * Koin's inject() resolves on first access, so none of these delegates may be read before
     * koinInit has started Koin in onCreate; the nullable ones are only called through safe calls.
     */
    val moduleManager: ModuleManager by inject()
    val routeManager: RouteManager by inject()
    private val keyProvider: IKeyProvider? by inject()
    private val lifeCycleManager: LifeCycleManager? by inject()
    private val analyticsCustomDimensionHandler: AnalyticsCustomDimensionHandler? by inject()
    private val updateManager: UpdateManager? by inject()
    private val hateaosInliner: HateoasInliner? by inject()
    private val localeManager: LocaleManager? by inject()
    private val spencerPicasso: SpencerPicasso? by inject()

    /**
     * This values have to be provided by the ApplicationController of the flavor
     */
    abstract val buildType: String
    /**
     * buildType is matched against the literals "debug", "demo" and "release" to choose logging,
     * strict mode and the feature flag argument.
     */
    abstract val environment: String
    abstract val versionName: String
    /**
     * Read from this application's assets, so it is only valid after attachBaseContext;
     * coreProvider reads it first, inside koinInit.
     */
    val spencerConfig by lazy { loadSpencerConfig() }
    private lateinit var koinApplication: KoinApplication

    /**
     * Override and provide the module dependency injection providers your application needs.
     */
    open val applicationDIs: List<ModuleDIProvider> = emptyList()
    /**
     * First evaluated in koinInit after startKoin has loaded only the core module, so
     * ModuleManager has to be resolvable from the core definitions. CoreModule instances are
     * skipped here, and the core providers come from coreProvider instead.
     */
    private val modulesProviders: List<ModuleDIProvider> by lazy {
        moduleManager.allModules.asSequence().filter { it !is CoreModule }
                .flatMap { it.getInjectionProviders(this).asSequence() }
                .toList()
    }
    private val coreProvider: ModuleDIProvider by lazy { CoreProvider(this, false, spencerConfig, versionName) }


    override fun onCreate() {
        super.onCreate()
        System.setProperty("kotlinx.coroutines.debug", "on")

        DeviceInfoUtils.packageName = packageName

        // Firebase Crashlytics is only started outside of debug builds.
        loadLogging(buildType)
        // Runs right after logging so that StrictMode is active before the rest of startup does
        // any work on the main thread.
        loadDebugInformation(buildType)

        MSCore.initMobileServices(this)

        registerLifeCycleHandlers()

        // The second argument is true only for the "debug" and "demo" build types.
        SPFeatureFlagProvider.initialize(this, (buildType == "debug" || buildType == "demo"))

        registerRxErrorHandler()
        // load all neccessary modules
        koinInit()

        // Register custom MessagingService of Spencer Core
        MSPushes.registerAppMessagingService(SpencerMessagingService())

        // Starting from an empty list lets plain + append single providers and lists alike, giving
        // the order core, feature modules, then app providers. This must follow koinInit, because
        // both the inliner and modulesProviders resolve through Koin.
        hateaosInliner?.loadProviders(emptyList<ModuleDIProvider>() + coreProvider + modulesProviders + applicationDIs)

        loadAnalytics(buildType)
        loadEncryptedModule()
        updateManager?.bindLifeCycleEventListener()

        // Fires the app-launch event last, after keys and the update listener are ready.
        initModules()

        GlobalBus.getInstance()
    }

    /**
     * The current resources configuration is updated in place from newConfig, then forced back to
     * the user's preferred locale whenever the system supplies a different one.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        val preferredLocale = localeManager?.fetchPreferredLocale()

        val localeConfiguration = resources.configuration

        localeConfiguration.updateFrom(newConfig)

        if (localeConfiguration.locale != preferredLocale)
            localeConfiguration.setLocale(preferredLocale)

        super.onConfigurationChanged(newConfig)
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        spencerPicasso?.clearCache()
    }

    /**
     * Called before onCreate and before Koin exists, so a standalone LocaleManager is built from
     * the config read through the base context's assets. This application's own assets are not
     * usable yet at this point.
     */
    override fun attachBaseContext(base: Context) {
        val localeManager = LocaleManager(loadSpencerConfig(base))

        val preferredLocale = localeManager.fetchPreferredLocale()

        val forcedContext = localeManager.forceLocale(base, preferredLocale)

        val newContext = base.createConfigurationContext(forcedContext)

        super.attachBaseContext(newContext)
    }

    private fun registerLifeCycleHandlers() {
        // Only creation and destruction do any work: created activities are registered, and
        // destroyed ones trigger popBackToRootOrActivity; the other callbacks are empty.
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityPaused(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityDestroyed(activity: Activity) {
                popBackToRootOrActivity(activity)
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                registerActivity(activity)
            }

            override fun onActivityStopped(activity: Activity) {
            }
        })
    }

    @Suppress("DuplicatedCode")
    private fun koinInit() {
        // The core module is loaded first so that later modules can depend on its definitions.
        koinApplication = startKoin {
            androidContext(this@ApplicationController)
            modules(coreProvider.moduleDSL)
        }

        // Load all module injection providers
        (modulesProviders + applicationDIs).forEach {
            // modules() returns the KoinApplication, and it is reassigned each time. Feature
            // module providers load before applicationDIs.
            koinApplication = koinApplication.modules(it.moduleDSL)
        }
    }

    private fun loadEncryptedModule() {
        keyProvider?.init()
    }

    private fun initModules() {
        lifeCycleManager?.fireAppLaunch()
    }

    /**
     * With no context it falls back to this application. The reader is closed by use. A null parse
     * result becomes a NullPointerException, which aborts startup.
     */
    private fun loadSpencerConfig(context: Context? = null): SpencerConfig {
        return (context ?: this).assets
                .open("config/client_core_config.json")
                .bufferedReader()
                .use {
                    val parsedConfig = (GsonParser.singleton
                            .parseFromJsonString(it.readText(), SpencerConfigRaw::class.java))
                            ?: throw NullPointerException("Unable to load spencer config!")

                    parsedConfig.toSpencerConfig()
                }
    }

    /**
     * A composite logger is filled by build type. For example, "debug" gets only the console
     * logger, "release" gets only the Crashlytics adapter, and any other type such as "demo" gets
     * both.
     */
    private fun loadLogging(buildType: String) {
        val listLoggingService = ListLoggingService()

        if (buildType != "release") {
            listLoggingService.add(DefaultLoggingService(true))
        }

        if (buildType != "debug") {
            val firebaseCrashlytics = FirebaseCrashlyticsService(this)

            // This adapter forwards only Throwable arguments to Crashlytics as exceptions; plain
            // messages, levels and state are dropped.
            listLoggingService.add(object : LoggingService {
                private val service: FirebaseCrashlyticsService = firebaseCrashlytics
                override fun log(obj: Any?) {
                    if (obj is Throwable) {
                        service.logException(obj)
                    }
                }

                override fun log(obj: Any?, state: Any?) {
                    if (obj is Throwable) {
                        service.logException(obj)
                    }
                }

                override fun log(logLevel: Int, message: Any?) {
                    if (message is Throwable) {
                        service.logException(message)
                    }
                }

                override fun log(logLevel: Int, obj: Any?, state: Any?) {
                    if (obj is Throwable) {
                        service.logException(obj)
                    }
                }
            })

            // CrashLoggingService is registered only in non-debug builds, just before Crashlytics
            // is started.
            ServiceProvider.register(CrashLoggingService::class.java, firebaseCrashlytics)
            firebaseCrashlytics.start()
        }

        // Registered last, so the list already holds every logger chosen above.
        ServiceProvider.register(LoggingService::class.java, listLoggingService)
    }

    /**
     * Sets Android debugging information
     */
    private fun loadDebugInformation(buildType: String) {
        // penaltyDeathOnNetwork makes any network call on the main thread crash debug builds,
        // while other violations are only logged.
        if (buildType == "debug") {
            // Detect slow operations on the main thread
            StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .penaltyDeathOnNetwork()
                    .build())
        }
    }

    private fun loadAnalytics(buildType: String) {
        val listAnalyticsService = ListAnalyticsService()

        // Additionally add custom analytic services here

        // Custom dimension definitions that must be set at app start
        analyticsCustomDimensionHandler!!.setInitialVariables()
    }

    /**
     * Global handler for errors that RxJava could not deliver.
     */
    private fun registerRxErrorHandler() {
        // In order to prevent crashes when error happens inside reactive flow, you must
        // add the following error handler. You can listen all errors in one place.

        RxJavaPlugins.setErrorHandler(object : Consumer<Throwable> {
            // Every error is logged first and then classified. Network and interruption errors are
            // swallowed, NullPointerException, IllegalArgumentException and IllegalStateException
            // go to the thread's uncaught-exception handler, and anything else is silently
            // dropped.
            override fun accept(throwable: Throwable) {
                ServiceProvider.get(LoggingService::class.java).log(this, "Received in global exception handler")
                ServiceProvider.get(CrashLoggingService::class.java).logException(throwable)
                ServiceProvider.get(LoggingService::class.java).log(this, throwable)

                var error: Throwable = throwable
                if (error is UndeliverableException) {
                    // RxJava wraps errors it cannot deliver, so the cause is unwrapped before
                    // classifying. A wrapper without a cause makes accept itself throw
                    // NullPointerException.
                    error = error.cause ?: throw NullPointerException()
                }

                // An UndeliverableException wrapping a SocketException ends here and is ignored.
                if (error is IOException || error is SocketException) {
                    // fine, irrelevant network problem or API that throws on cancellation
                    return
                }

                if (error is InterruptedException) {
                    // fine, some blocking code was interrupted by a dispose call
                    return
                }

                if (error is NullPointerException || error is IllegalArgumentException) {
                    // that's likely a bug in the application
                    Thread.currentThread().uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), error)
                    return
                }
                if (error is IllegalStateException) {
                    // that's a bug in RxJava or in a custom operator
                    Thread.currentThread().uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), error)

                    return
                }

                return
            }
        })
    }

    /**
     * super runs before the lifecycle manager is notified; both overrides follow this order.
     */
    override fun onAppEnterForeground() {
        super.onAppEnterForeground()
        lifeCycleManager?.fireMoveToForeground()
    }

    override fun onAppLeaveForeground() {
        super.onAppLeaveForeground()
        lifeCycleManager?.fireMoveToBackground()
    }
}
