package co.galvania.android.core.version

import android.content.Context
import android.content.Intent
import android.os.Build
import android.content.pm.PackageManager

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.api.apiexception.ApiException
import co.galvania.android.core.connectivity.ConnectivityUpdate
import co.galvania.android.core.module.lifecycle.ILifeCycleEventListener
import co.galvania.android.core.module.lifecycle.LifeCycleManager
import co.galvania.android.core.rx.safeDispose
import co.galvania.android.core.storage.DeviceSettings
import co.galvania.android.core.utils.safeUnregister
import co.galvania.android.core.version.models.AppVersionUpdateModel
import co.galvania.android.core.version.outdated.VersionOutdatedActivity

import com.obravia.android.spencer.core.bus.GlobalBus
import com.obravia.android.spencer.core.bus.events.VersionOutdatedEvent
import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.push.model.PushModel
import com.obravia.android.spencer.core.user.UserProvider
import com.obravia.android.spencer.core.user.data.SpencerUser
import com.obravia.android.spencer.core.utils.GsonParser
import com.google.gson.reflect.TypeToken
import com.squareup.otto.Subscribe

import io.reactivex.disposables.Disposable

import org.joda.time.DateTime
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * App version update manager.
 * - Checks the backend for the current build version
 * - Shows the outdated screen when a [VersionOutdatedEvent] is received
 * - Notifies [LifeCycleManager] that a new app version has been detected.
 */
class UpdateManager(
    private val appContext: Context,
    private val spencerConfig: SpencerConfig
) : KoinComponent {

    private val lifeCycleManager: LifeCycleManager by inject()
    private val versionService: VersionService by inject()
    private val deviceSettings: DeviceSettings by inject()
    private val userProvider: UserProvider by inject()

    /**
     * The config flag is read once, on first use.
     */
    private val hasUpdater: Boolean by lazy { spencerConfig.app.general.appUpdaterEnabled }

    /**
     * Life cycle listener that schedules and checks for updates automatically
     */
    private var lifeCycleEventListener: ILifeCycleEventListener = object : ILifeCycleEventListener {
        override fun onAppLaunch() {
            checkLocalUpdate()
        }

        override fun onBackground() {
            //  Stop listening for updates when app goes to the background
            if (hasUpdater) {
                // Cancelling the pending check stops its callbacks from writing a new check time.
                // Unregistering stops an outdated event from opening a screen while the app is in
                // the background.
                currentDisposable?.safeDispose()
                GlobalBus.getInstance().safeUnregister(versionOutdatedListener)
            }
        }

        override fun onForeground() {
            if (hasUpdater) {
                // Registering happens before checkVersion so that any outdated event raised during
                // the check has a subscriber. This pairs with the unregister in onBackground.
                GlobalBus.getInstance().register(versionOutdatedListener)
                // Check for updates when app is opened
                checkVersion()
            }
        }

        override fun onPushReceived(push: PushModel): Boolean {
            return false
        }

        override fun onLogin(isNewUser: Boolean) {}

        override fun onLogout() {}

        override fun onAppUpdate(versionData: AppVersionUpdateModel) {}

        override fun onUserInfoReceived(user: SpencerUser) {}

        override fun onConnectivityUpdate(update: ConnectivityUpdate) {}
        override fun onLanguageChanged(newLanguage: String) {}
    }
    private var currentDisposable: Disposable? = null

    /**
     * Keep a reference to the listener instance for [VersionOutdatedEvent]s
     */
    private var versionOutdatedListener: Any = object {
        // Otto finds handlers on the registered object by reflection through @Subscribe. The
        // instance is held in a field so that the same object can be unregistered in onBackground.
        @Subscribe
        fun onReceiveUpdateEvent(event: VersionOutdatedEvent) {
            handleVersionOutdated()
        }
    }

    /**
     * Bind our implementation to the life cycle manager
     */
    fun bindLifeCycleEventListener() {
        lifeCycleManager.addEventListener(lifeCycleEventListener)
    }

    /**
     * Checks the build version at most once per 5 hours
     */
    fun checkVersion() {
        // KEY_LAST_CHECK_DATE holds the earliest time the next check may run (now + 5 hours), not
        // the time of the last check. If the value is unreadable, it becomes null and the check
        // runs.
        val lastVersionCheckDate: DateTime? = try {
                GsonParser.getSingleton()
                    .gson
                    .fromJson(deviceSettings.getString(KEY_LAST_CHECK_DATE), object : TypeToken<DateTime>() {}.type)
            } catch (e: Exception) {
                ServiceProvider.get(LoggingService::class.java).log(GsonParser.getSingleton(), e)
                null
            }

        // Run a version check when the next check date has passed
        if ((lastVersionCheckDate == null || DateTime.now().isAfter(lastVersionCheckDate)) && userProvider.isLoggedIn) {
            // The check only runs for a logged-in user. The disposable is kept so that
            // onBackground can cancel a request still in flight.
            currentDisposable = versionService.checkBuildVersion()
                .subscribe(
                    {
                        ServiceProvider.get(LoggingService::class.java).log(this, "No new version available.")
                        deviceSettings.setString(
                            KEY_LAST_CHECK_DATE,
                            GsonParser.getSingleton().GsonDataToString(DateTime.now().plusHours(5))!!
                        )
                    },
                    { t ->
                        if (t is ApiException && t.httpStatusCode == 410) {
                            // Version outdated, 410 status code
                            ServiceProvider.get(LoggingService::class.java).log(this, "New version available.")
                            // A 410 also delays the next check by 5 hours. This branch only
                            // records the time; the outdated screen is opened by
                            // handleVersionOutdated. Any other error stores nothing, so the next
                            // foreground retries at once.
                            deviceSettings.setString(
                                KEY_LAST_CHECK_DATE,
                                GsonParser.getSingleton().GsonDataToString(DateTime.now().plusHours(5))!!
                            )
                        } else {
                            // Error checking version
                            ServiceProvider.get(LoggingService::class.java).log(this, t)
                        }
                    })
        }
    }

    /**
     * Shows the screen that informs the user that the app version is outdated.
     */
    fun handleVersionOutdated() {
        // appContext is not an Activity, so FLAG_ACTIVITY_NEW_TASK is required. Combined with
        // FLAG_ACTIVITY_CLEAR_TASK, it clears the existing task, leaving nothing behind the
        // outdated screen to go back to.
        appContext.startActivity(
            VersionOutdatedActivity.IntentFactory
                .create(appContext)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /*
     * App Version Update
     */

    /**
     * Returns the last saved app version code on device
     */
    private fun getLastSavedVersion(): Long = deviceSettings.getLong(KEY_APP_VERSION) ?: 1

    /**
     * Saves the app version code on the device
     */
    private fun saveAppVersionCode(version: Long) {
        deviceSettings.setLong(KEY_APP_VERSION, version)
    }

    /**
     * For checking if the app version code recorded locally differs from the app version code of the installed app.
     *
     * @return True if the version code doesn't equal what we recorded on device
     */
    private fun appDidUpdate(): Boolean {
        // When nothing has been saved yet, 1 is assumed. The first launch of a build whose version
        // code is not 1 therefore counts as an update.
        val lastSavedVersion = getLastSavedVersion()
        val currentAppVersion = getVersionCode(appContext)

        return lastSavedVersion != currentAppVersion
    }

    /**
     * Notifies [lifeCycleManager] of updates to a new app version
     */
    fun checkLocalUpdate() {
        if (appDidUpdate()) {
            // The new code is stored before the event fires, so later launches of the same build
            // no longer fire it.
            val previousVersion = getLastSavedVersion()
            saveAppVersionCode(getVersionCode(appContext))
            lifeCycleManager.fireOnAppUpdate(
                AppVersionUpdateModel(
                    previousVersion,
                    getVersionCode(appContext),
                    getVersionName(appContext)))
        }
    }

    companion object {
        private const val KEY_LAST_CHECK_DATE = "last_update_date"
        private const val KEY_APP_VERSION = "app_version"

        /**
         * Get the app version name
         */
        @JvmStatic
        fun getVersionName(context: Context): String {
            return try {
                context.packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                ServiceProvider.get(LoggingService::class.java).log(this, e)
                ""
            }
        }

        @JvmStatic
        fun getVersionCode(context: Context): Long {
            return try {
                // longVersionCode exists from API 28 (P). Older releases only expose the int
                // versionCode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode
                else context.packageManager.getPackageInfo(context.packageName, 0).versionCode.toLong()
            } catch (e: PackageManager.NameNotFoundException) {
                ServiceProvider.get(LoggingService::class.java).log(this, e)
                // 0 is returned when the package cannot be found.
                0L
            }
        }
    }
}
