/*
 * Dispatches app lifecycle events (launch, login, logout, user info, background and foreground,
 * language, connectivity, app updates, config changes) to the modules enabled in the ModuleManager
 * and to listeners in a shared registry. The listener queues and the launch flag live in the
 * companion object, so every instance and every static registration use the same ones. Moving to
 * the foreground hooks the connectivity monitor into the same dispatch path, and moving to the
 * background unhooks it. In fireEvent, enabled modules receive an event before registered
 * listeners.
 */
package co.galvania.android.core.module.lifecycle

import android.content.Context
import co.galvania.android.core.analytic.AnalyticsEnvironmentV2
import co.galvania.android.core.connectivity.ConnectivityMonitor
import co.galvania.android.core.connectivity.ConnectivityUpdate
import co.galvania.android.core.coreabstractions.ConfigAware
import co.galvania.android.core.coreabstractions.StateAwareInstance
import co.galvania.android.core.module.AbstractModule
import co.galvania.android.core.module.ModuleManager
import co.galvania.android.core.storage.MemoryCache
import co.galvania.android.core.storage.SessionSettings
import co.galvania.android.core.version.models.AppVersionUpdateModel
import com.obravia.android.spencer.core.push.model.PushModel
import com.obravia.android.spencer.core.user.data.SpencerUser
import java.util.concurrent.ConcurrentLinkedDeque
import kotlin.jvm.JvmStatic

class LifeCycleManager(
    private val ctx: Context,
    private val moduleManager: ModuleManager,
    private val globalMemoryCache: MemoryCache<String, Any>,
    private val spencerAnalyticsEnvironment: AnalyticsEnvironmentV2,
    private val sessionSettings: SessionSettings
) {
    /**
     * Owned per instance; connectivity updates reach it only between fireMoveToForeground and
     * fireMoveToBackground.
     */
    private val connectivityMonitor = ConnectivityMonitor()

    fun addEventListener(listener: ILifeCycleEventListener) {
        // Unlike registerListener, this neither skips duplicates nor replays onAppLaunch, so a
        // listener added twice receives every event twice.
        eventListenerIs.add(listener)
    }

    fun removeEventListener(listener: ILifeCycleEventListener) {
        // Removes only the first occurrence from the deque.
        eventListenerIs.remove(listener)
    }

    fun fireAppLaunch() {
        // Set before dispatch so that listeners registered later through registerListener get
        // onAppLaunch replayed; no shown code resets it.
        appStartIsFired = true
        fireEvent {
            it.onAppLaunch()
        }
    }

    fun fireLogin(isNewUser: Boolean) {
        fireEvent {
            it.onLogin(isNewUser)
        }
    }

    fun fireUserInfoReceived(user: SpencerUser) {
        // Null user fields become "Unknown" before listeners run, so listeners reading the
        // analytics environment see the new values.
        spencerAnalyticsEnvironment.company = user.company ?: "Unknown"
        spencerAnalyticsEnvironment.department = user.department ?: "Unknown"
        spencerAnalyticsEnvironment.jobTitle = user.functionTitle ?: "Unknown"
        fireEvent { it.onUserInfoReceived(user) }
    }

    fun fireLogout() {
        // The cache is cleared first, then modules drop their cached workflow groups, menu items,
        // overviews and user settings, and only then does every module and listener get onLogout.
        globalMemoryCache.clearAll()

        fireAbstractModuleEvent {
            it.invalidateWorkFlowGroups()
            it.invalidateMenuItems()
            it.invalidateOverViews()
            it.userSettings.clear()
        }
        fireEvent {
            it.onLogout()
        }
    }

    fun firePushReceived(push: PushModel): Boolean {
        // any stops at the first module that returns true, so later modules never see that push;
        // returns false when no modules are enabled.
        return moduleManager.enabledModules.any { it.onPushReceived(push) }
    }

    fun fireMoveToBackground() {
        // The callback is detached before stopping, so the monitor has no callback left to forward
        // to.
        connectivityMonitor.listener = null
        connectivityMonitor.stopMonitoring(ctx)

        // Session settings are cleared before onBackground runs.
        sessionSettings.clear()
        fireEvent {
            it.onBackground()
        }
    }

    fun fireMoveToForeground() {
        /**
         * Listen for all connectivity changes after app resumed.
         */
        connectivityMonitor.listener = connectivityListener
        // The callback is attached before monitoring starts, so the first update is forwarded too.
        connectivityMonitor.startMonitoring(ctx)

        fireEvent {
            it.onForeground()
        }
    }

    fun fireOnLanguageChanged(newLanguage: String) {
        fireEvent {
            it.onLanguageChanged(newLanguage)
        }
    }

    fun fireOnConnectivityUpdate(update: ConnectivityUpdate) {
        fireEvent {
            it.onConnectivityUpdate(update)
        }
    }

    fun fireOnAppUpdate(versionData: AppVersionUpdateModel) {
        fireEvent {
            it.onAppUpdate(versionData)
        }
    }

    fun fireSessionExpired() {
        // Goes only to enabled modules, not to registered listeners, as does
        // fireIdentityMigration.
        moduleManager.enabledModules.forEach { it.sessionIsExpired() }
    }

    fun fireIdentityMigration() {
        moduleManager.enabledModules.forEach { it.identityMigration() }
    }

    /**
     * Fires an event towards all enabled modules and other registered listeners.
     *
     * @param action Action to be applyed to the module
     */
    private fun fireEvent(action: (ILifeCycleEventListener) -> Unit) {
        // A module that is also in the listener queue receives the event twice.
        for (module in moduleManager.enabledModules)
            action(module)

        for (listener in eventListenerIs)
            action(listener)
    }

    /**
     * Fires an event towards all enabled modules.
     *
     * @param action Action to be applyed to the module
     */
    private fun fireAbstractModuleEvent(action: (AbstractModule) -> Unit) {
        for (module in moduleManager.enabledModules)
            action(module)
    }

    fun fireConfigUpdate() {
        // Goes only to the config queue; modules are not notified unless registered there.
        configListeners.forEach {
            it.onConfigChanged()
        }
    }


    /**
     * Forwards connectivity changes to the modules and registered listeners.
     */
    private val connectivityListener: (ConnectivityUpdate) -> Unit = { connectivityUpdate ->
        fireOnConnectivityUpdate(
            connectivityUpdate
        )
    }

    /**
     * Shared registry of lifecycle and config listeners.
     */
    companion object ContextAware {

        /**
         * Shared by all instances for the life of the process; once true it stays true.
         */
        private var appStartIsFired = false

        /**
         * List of currently registered listeners.
         */
        private val eventListenerIs: ConcurrentLinkedDeque<ILifeCycleEventListener> =
            ConcurrentLinkedDeque()
        private val configListeners: ConcurrentLinkedDeque<ConfigAware> =
            ConcurrentLinkedDeque()

        @JvmStatic
        fun registerListener(listener: ConfigAware) {
            // Duplicates are skipped, so each listener is notified once per config change.
            if (!configListeners.contains(listener))
                configListeners.add(listener)

        }

        @JvmStatic
        fun unregisterListener(listener: ConfigAware) {
            configListeners.remove(listener)
        }

        @JvmStatic
        fun registerListener(listener: StateAwareInstance) {
            // Puts the instance in both queues, so it also gets the launch replay.
            registerListener(listener as ConfigAware)
            registerListener(listener as ILifeCycleEventListener)
        }

        @JvmStatic
        fun registerListener(listener: ILifeCycleEventListener) {
            if (!eventListenerIs.contains(listener)) {
                eventListenerIs.add(listener)

                // If fireAppLaunch has already run, a newly registered listener gets onAppLaunch
                // right away; if it registers first, it gets onAppLaunch when fireEvent runs
                // instead.
                if (appStartIsFired)
                    listener.onAppLaunch()
            }
        }
    }
}
