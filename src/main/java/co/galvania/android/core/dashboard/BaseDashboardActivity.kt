/*
 * Opens a pending deeplink when the dashboard resumes, and builds the intents that launch the
 * dashboard. On resume, a deeplink extra found on the launching intent is decoded, parsed and
 * passed to the injected route manager, then removed. The companion's create picks the React
 * Native or the native dashboard from a feature flag.
 */
package co.galvania.android.core.dashboard

import android.content.Context
import android.content.Intent
import android.net.Uri

import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.featureflags.SPFeatureFlagProvider
import co.galvania.android.core.featureflags.config.FeatureFlag

import com.obravia.android.spencer.core.navigation.RouteManager

import org.koin.android.ext.android.inject

abstract class BaseDashboardActivity : CoreActivity() {

    /**
     * Koin resolves this lazily, on its first use inside fireDeeplink.
     */
    protected val routeManager: RouteManager by inject()

    /**
     * onResume runs every time the activity returns to the foreground, so the extra must be
     * removed or the same navigation would repeat.
     */
    override fun onResume() {
        super.onResume()
        // A pending deeplink is fired once and then removed from the intent
        if (intent.extras != null) {
            if (intent.extras != null && this.intent.extras!!.containsKey(KEY_DEEPLINK)) {
                val deeplink = this.intent?.extras?.getString(KEY_DEEPLINK)
                // The stored string is URL-decoded before parsing, so percent-encoded deeplinks
                // become a usable Uri.
                val uri = Uri.parse(Uri.decode(deeplink))
                fireDeeplink(uri)
                this.intent.removeExtra(KEY_DEEPLINK)
            }
        }
    }

    private fun fireDeeplink(uri: Uri) {
        routeManager.navigate(this, uri)
    }

    override fun getScreenName(): String = SCREEN_NAME

    companion object {

        const val SCREEN_NAME = "screen_dashboard_home"
        const val KEY_DISABLE_SYNC = "DISABLE_SYNC"
        const val KEY_DEEPLINK = "deeplink"

        /**
         * Only the native path receives disableSync; the React Native intent never carries it.
         */
        fun create(context: Context, deepLink: String?, disableSync: Boolean = false): Intent {
            return if (SPFeatureFlagProvider.isFeatureEnabled(FeatureFlag.RN_HOME_SCREEN))
                createReact(context, deepLink)
            else
                createNative(context, deepLink, disableSync)
        }

        private fun createNative(context: Context, deepLink: String?, disableSync: Boolean = false): Intent {
            val intent = Intent(context, NativeDashboardActivity::class.java)
            // The extra is added only for a non-null deeplink, so onResume's containsKey check
            // stays false otherwise.
            deepLink?.let { intent.putExtra(KEY_DEEPLINK, deepLink) }
            intent.putExtra(KEY_DISABLE_SYNC, disableSync)
            return intent
        }

        private fun createReact(context: Context, deepLink: String?): Intent {
            return ReactNativeDashboardActivity.create(context, deepLink)
        }

    }
}
