package co.galvania.android.core.dashboard

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.core.R
import co.galvania.android.core.app.publicconfig.PublicConfigService
import co.galvania.android.core.feed.SpencerSyncManager
import co.galvania.android.reactnativebridge.navigation.SpencerReactNativeActivity

import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.user.UserProvider
import com.facebook.react.ReactRootView

import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.koin.android.ext.android.inject
import org.koin.core.KoinComponent

class ReactNativeDashboardActivity : SpencerReactNativeActivity() {

    /**
     * The name of the react native module running on the activity.
     */
    override val reactNativeModuleName = "module_rn_core_dashboard"

    /**
     * The name of the main spencer react native module.
     */
    override val spencerModuleName = "module_rn_core"

    /**
     * A random hash identifying this react native activity.
     */
    override val rnActivityHash = UUID.randomUUID().toString()

    /**
     * Whether the react native views run in light mode.
     */
    override val lightMode = true

    private val spencerSyncManager: SpencerSyncManager by inject()

    private val userProvider: UserProvider by inject()

    private val publicConfigService: PublicConfigService by inject()

    private var reactNativeViewIsActive = false

    /**
     * The RouteManager
     */
    private val routeManager: RouteManager by inject()

    /**
     * Used to limit how often the sync is triggered, as onResume can be called very often.
     */
    private var lastSyncTime: Long = 0

    companion object : KoinComponent {

        /**
         * Creates an Intent for the activity
         *
         * @param context The context of the caller
         * @param deeplink This parameter is optional. If set, it will navigate to the route specified by the URL schema
         */
        fun create(context: Context, deeplink: String?): Intent {
            val intent = Intent(context, ReactNativeDashboardActivity::class.java)

            // A deeplink is stored only when present, because onResume reads it only if the key
            // exists.
            if (deeplink != null) {
                intent.putExtra("deeplink", deeplink)
            }

            return intent
        }
    }

    override fun getScreenName() = "screen_dashboard_home"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // In cases where we want to navigate to a specific route, we pass a parameter to the
        // intent including the "deeplink" key in the Bundle

        if (intent.extras != null && intent?.extras?.containsKey("deeplink") == true) {
            val deeplink: String? = intent?.extras?.getString("deeplink")
            val uri = Uri.parse(Uri.decode(deeplink))

            fireDeeplink(uri)

            // Removing the extra keeps later onResume calls from firing the same deeplink again.
            intent.removeExtra("deeplink")
        }

        if (intent.getBooleanExtra("DISABLE_SYNC", false)) {
            // The flag skips sync for one resume only; once it is removed, later resumes sync as
            // usual.
            intent.removeExtra("DISABLE_SYNC")
        } else {
            sync()
        }
    }

    /**
     * Starts the foundation sync and refreshes the public config.
     */
    private fun sync() {
        // Limit initiation of sync tasks to every 5 minutes.
        if (System.currentTimeMillis() - lastSyncTime < 1000 * 60 * 5) {
            return
        }

        // The timestamp is set before either task starts, so a sync that fails still blocks
        // retries for five minutes.
        this.lastSyncTime = System.currentTimeMillis()

        launch {
            if (userProvider.isLoggedIn) {
                // The foundation sync runs only for a logged-in user, and off the main thread.
                withContext(Dispatchers.IO) { spencerSyncManager.initiateOnlyFoundationSync() }
            }
        }

        // This task is not tied to the activity and keeps running after it is destroyed. Errors
        // are logged and not rethrown.
        GlobalScope.launch(Dispatchers.IO) {
            try {
                this@ReactNativeDashboardActivity.publicConfigService.getPublicConfigAsync().await()
            } catch (ex: Throwable) {
                ServiceProvider.get(LoggingService::class.java).log(this, ex)
            }
        }
    }

    /**
     * Starts the react native app; fails if it is already running.
     */
    override fun loadApp(appKey: String) {
        // Only one root view per activity; a second call throws instead of starting another app.
        if (mReactRootView != null) {
            throw IllegalStateException("Cannot loadApp while app is already running.")
        }
        mReactRootView = createRootView()
        mReactRootView?.startReactApplication(reactNativeHost.reactInstanceManager, appKey, launchOptions)
        mReactRootView?.let { swapWithReactNativeLayout(it) }
    }

    override fun createRootView(): ReactRootView = object : ReactRootView(this) {}

    private fun swapWithReactNativeLayout(reactNativeView: ReactRootView) {
        // The flag ensures the content view is replaced and the status bar styled only once.
        if (!reactNativeViewIsActive) {
            reactNativeViewIsActive = true
            setContentView(reactNativeView)

            // The light status bar flag and Context.getColor(int) both need API 23, so older
            // devices keep the default status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val visibility = reactNativeView.systemUiVisibility
                reactNativeView.systemUiVisibility = visibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                window.statusBarColor = getColor(R.color.bg_canvas)
            }
        }
    }

    private fun fireDeeplink(uri: Uri) {
        routeManager.navigate(this, uri)
    }
}
