/*
 * Hosts React Native inside the native application and bridges native app events to JavaScript.
 * The constructor hands the app to RNHostKeeper, onCreate appends three extra React packages to
 * it, and onCreateWithUi starts building the React context in the background and registers this
 * class as the instance listener. When the context is ready, its device event emitter is given to
 * the event dispatchers. After that, login, logout, user, language, background and foreground
 * callbacks from the LifeCycleManager reach JS as events. RNHostKeeper is the shared state here:
 * it owns the host and the package list that every step reads.
 */
package co.galvania.android.reactnativebridge

import android.app.Activity
import co.selrania.android.application.util.getPackageInfo
import co.galvania.android.core.app.ApplicationController
import co.galvania.android.core.module.lifecycle.ILifeCycleEventListener
import co.galvania.android.core.module.lifecycle.LifeCycleManager
import co.galvania.android.reactnativebridge.analytics.SpencerRNAnalytics
import co.galvania.android.reactnativebridge.events.AndroidLifecycleEvents
import co.galvania.android.reactnativebridge.events.RNAppLifecycleEventTypes
import co.galvania.android.reactnativebridge.events.RNAppLifecycleEvents
import co.galvania.android.reactnativebridge.events.RNScreenLifecycleEvents
import co.galvania.android.reactnativebridge.events.SpencerRNEvents
import co.galvania.android.reactnativebridge.nativeviews.SpencerNativeViewsPackage
import com.obravia.android.spencer.core.language.LocaleManager
import com.obravia.android.spencer.core.push.model.PushModel
import com.obravia.android.spencer.core.user.data.SpencerUser
import com.facebook.react.ReactApplication
import com.facebook.react.ReactInstanceManager.ReactInstanceEventListener
import com.facebook.react.ReactNativeHost
import com.facebook.react.bridge.ReactContext
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import com.facebook.soloader.SoLoader
import co.galvania.android.core.connectivity.ConnectivityUpdate
import co.galvania.android.core.version.models.AppVersionUpdateModel
import org.koin.android.ext.android.inject

open class RNApplicationController : ApplicationController(), ReactApplication, ReactInstanceEventListener {

    /**
     * Reads the lazily computed version, so it falls back to "1.0" when getPackageInfo returns
     * null or has no versionName.
     */
    override val versionName: String get() = version

    override fun onReactContextInitialized(reactContext: ReactContext) {
        // Runs once the ReactInstanceManager finishes a context, because onCreateWithUi registers
        // this class as its listener. The emitter is taken from that context so events reach the
        // current JS runtime.
        val emitter = reactContext.getJSModule(RCTDeviceEventEmitter::class.java)
        SpencerRNEvents.registerRNEmitter(emitter)
        RNAppLifecycleEvents.registerRNEmitter(emitter)
        RNScreenLifecycleEvents.registerRNEmitter(emitter)

        // If a preferred locale is available, JS learns of it at once: first as an app lifecycle
        // event, then as an Android lifecycle event whose locale parameter is the locale's
        // language tag.
        spencerLocaleManager?.fetchPreferredLocale()?.let { preferredLocale ->
            RNAppLifecycleEvents.sendEvent(RNAppLifecycleEventTypes.LOCALE_UPDATED)
            SpencerRNEvents.sendAndroidLifecycle(
                event = AndroidLifecycleEvents.ON_LANGUAGE_CHANGE,
                paramName = "locale",
                paramData = preferredLocale.toLanguageTag()
            )
        }
    }

    /**
     * Both managers are resolved through Koin on first access and are used only through safe
     * calls.
     */
    private val lifecycleManager: LifeCycleManager? by inject<LifeCycleManager>()
    private val spencerLocaleManager: LocaleManager? by inject<LocaleManager>()
    /**
     * The packages are created lazily, so onCreate appends these same single instances.
     */
    private val spencerRNAnalytics by lazy { SpencerRNAnalytics() }
    private val spencerNativeViewPackage by lazy { SpencerNativeViewsPackage() }
    private val spencerReactPackage by lazy { SpencerReactPackage() }
    val version: String by lazy { getPackageInfo()?.versionName ?: "1.0" }

    init {
        // An init block runs before onCreate, so RNHostKeeper already holds the application when
        // packages are appended or reactNativeHost is read.
        RNHostKeeper.init(this)
    }

    override fun onCreate() {
        super.onCreate()
        // SoLoader has to be ready before React Native loads its native libraries.
        SoLoader.init(this, false)
        RNHostKeeper.appendReactNativePackage(spencerRNAnalytics)
        RNHostKeeper.appendReactNativePackage(spencerNativeViewPackage)
        RNHostKeeper.appendReactNativePackage(spencerReactPackage)
    }

    // Rebuild the React context when its catalyst instance was destroyed while the app was away
    override fun onActivityResumed(activity: Activity) {
        super.onActivityResumed(activity)
        // Does nothing if no context or catalyst instance exists yet.
        reactNativeHost.reactInstanceManager.currentReactContext?.catalystInstance?.let { ins ->
            if (ins.isDestroyed) recreateRNContext()
        }
    }
    //region ReactApplication
    override fun getReactNativeHost(): ReactNativeHost = RNHostKeeper.reactNativeHost

    override fun onCreateWithUi() {
        super.onCreateWithUi()

        initLifeCycleListener()
        // Context creation starts only on the UI path. The listener added next lets
        // onReactContextInitialized wire the emitters when creation completes.
        RNHostKeeper.reactNativeHost.reactInstanceManager.createReactContextInBackground()
        reactNativeHost.reactInstanceManager.addReactInstanceEventListener(this)
    }

    override fun onTerminate() {
        // Removes the listener added in onCreateWithUi before the base class tears down.
        reactNativeHost.reactInstanceManager.removeReactInstanceEventListener(this)
        super.onTerminate()
    }

    private fun recreateRNContext() {
        // The emitters are re-registered from whichever context is current at this point. The
        // listener still fires for the rebuilt context, and it registers all three dispatchers
        // again.
        reactNativeHost.reactInstanceManager.recreateReactContextInBackground()
        reactNativeHost.reactInstanceManager.currentReactContext?.let { context ->
            context.getJSModule(RCTDeviceEventEmitter::class.java)?.let { emitter ->
                SpencerRNEvents.registerRNEmitter(emitter)
                RNAppLifecycleEvents.registerRNEmitter(emitter)
            }
        }
    }
    //endregion

    private fun initLifeCycleListener() {
        lifecycleManager?.addEventListener(object : ILifeCycleEventListener {
            override fun onAppLaunch() {

                // HACK: Refresh SpencerReactPackage
                RNHostKeeper.run {
                    // Swaps in a new SpencerReactPackage on every launch. find removes at most the
                    // first entry with the same simple class name, then the fresh package is
                    // appended. For example, [Analytics, NativeViews, SpencerReactPackage] becomes
                    // [Analytics, NativeViews, new SpencerReactPackage].
                    SpencerReactPackage().let { rp ->
                        rnPackages.find {
                            it::class.java.simpleName == SpencerReactPackage::class.java.simpleName
                        }?.let {
                            RNHostKeeper.rnPackages.remove(it)
                        }
                        appendReactNativePackage(rp)
                    }
                }
            }

            override fun onLogin(isNewUser: Boolean) {
                // Each callback maps to one RNAppLifecycleEventTypes value. isNewUser and user are
                // not passed on.
                RNAppLifecycleEvents.sendEvent(RNAppLifecycleEventTypes.LOGIN)
            }

            override fun onUserInfoReceived(user: SpencerUser) {
                RNAppLifecycleEvents.sendEvent(RNAppLifecycleEventTypes.USER_UPDATED)
            }

            override fun onAppUpdate(versionData: AppVersionUpdateModel) {
                // Ignore
            }

            override fun onLogout() {
                RNAppLifecycleEvents.sendEvent(RNAppLifecycleEventTypes.LOGOUT)
            }

            override fun onLanguageChanged(newLanguage: String) {
                // newLanguage is passed through unchanged as the locale parameter, while the
                // context-init path sends a language tag.
                RNAppLifecycleEvents.sendEvent(RNAppLifecycleEventTypes.LOCALE_UPDATED)
                SpencerRNEvents.sendAndroidLifecycle(
                    event = AndroidLifecycleEvents.ON_LANGUAGE_CHANGE,
                    paramName = "locale",
                    paramData = newLanguage
                )
            }

            override fun onBackground() {
                RNAppLifecycleEvents.sendEvent(RNAppLifecycleEventTypes.BACKGROUND)
            }

            override fun onForeground() {
                RNAppLifecycleEvents.sendEvent(RNAppLifecycleEventTypes.FOREGROUND)
            }

            override fun onConnectivityUpdate(update: ConnectivityUpdate) {
                // Ignore
            }

            override fun onPushReceived(push: PushModel): Boolean {
                // Returns false for every push.
                return false
            }
        })
    }


    /**
     * Both properties return fixed values on every call.
     */
    override val buildType: String get() = "release"
    override val environment: String get() = ""
}
