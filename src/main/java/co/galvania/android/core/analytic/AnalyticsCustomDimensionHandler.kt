/*
 * Keeps analytics user properties in step with app state through a lifecycle listener registered
 * in the constructor. The caller must invoke setInitialVariables to set startup defaults. Later
 * events overwrite those defaults: user info sets the hashed user id and profile fields, a
 * language change re-reads the locale resource, and each return to the foreground re-checks
 * notification and location permissions. All other events are ignored, and onPushReceived returns
 * false.
 */
package co.galvania.android.core.analytic

import android.content.Context

import co.selrania.android.spencer.core.R
import co.selrania.android.utils.crypto.SHA1
import co.galvania.android.core.connectivity.ConnectivityUpdate
import co.galvania.android.core.module.lifecycle.ILifeCycleEventListener
import co.galvania.android.core.module.lifecycle.LifeCycleManager
import co.galvania.android.core.permission.PermissionManager
import co.galvania.android.core.version.models.AppVersionUpdateModel

import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.push.model.PushModel
import com.obravia.android.spencer.core.user.data.SpencerUser

class AnalyticsCustomDimensionHandler(
    private val context: Context,
    private val spencerAnalyticsEnvironment: AnalyticsEnvironmentV2,
    private val spencerConfig: SpencerConfig,
    val permissionManager: PermissionManager,
    lifeCycleManager: LifeCycleManager
) {

    init {
        lifeCycleManager.addEventListener(object : ILifeCycleEventListener {
            override fun onUserInfoReceived(user: SpencerUser) {
                setUserVariables(user)
            }

            override fun onLanguageChanged(newLanguage: String) {
                // The language is read from the string resource, not from newLanguage, so the
                // stored value is whatever locale the context's resources resolve to.
                spencerAnalyticsEnvironment.setAppLanguage(context.getString(R.string.app_locale))
            }

            override fun onAppUpdate(versionData: AppVersionUpdateModel) {}

            override fun onBackground() {}

            override fun onAppLaunch() {}

            // Permissions can change while the app is in the background, so both flags are
            // refreshed on every foreground.
            override fun onForeground() {
                setPermissionVariables()
            }

            override fun onPushReceived(push: PushModel) = false

            override fun onLogout() {}

            override fun onLogin(isNewUser: Boolean) {
            }

            override fun onConnectivityUpdate(update: ConnectivityUpdate) {}
        })
    }

    private fun setUserVariables(user: SpencerUser) {
        // Only the tracker registered as "firebase_1" receives the id; if it is absent, the safe
        // call skips it. The id is SHA1 of the salt followed by the uuid, so salt "s" and uuid "u"
        // hash the string "su".
        spencerAnalyticsEnvironment.getTracker("firebase_1")?.setHashedUserId(
            SHA1.sha1(spencerConfig.analytics.userSalt + user.spencer_uuid)
        )
        // A null profile field becomes an empty string, and this replaces the config company name
        // set by setInitialVariables.
        spencerAnalyticsEnvironment.setCompany(user.company ?: "")
        spencerAnalyticsEnvironment.setDepartment(user.department ?: "")
        spencerAnalyticsEnvironment.setJobTitle(user.functionTitle ?: "")
    }

    private fun setPermissionVariables() {
        spencerAnalyticsEnvironment.setPushEnabled(permissionManager.hasNotificationPermission(context))
        spencerAnalyticsEnvironment.setLocationEnabled(permissionManager.hasLocationPermission(context))
    }

    fun setInitialVariables() {
        spencerAnalyticsEnvironment.setCompany(spencerConfig.app.company.name)
        // Both permission flags start false and stay false until the first onForeground refreshes
        // them.
        spencerAnalyticsEnvironment.setLocationEnabled(false)
        spencerAnalyticsEnvironment.setPushEnabled(false)

        spencerAnalyticsEnvironment.setAppLanguage(context.getString(R.string.app_locale))
    }
}
