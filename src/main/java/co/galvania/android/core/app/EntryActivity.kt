/*
 * Decides where the app goes when this activity starts and hands that destination to RouteManager.
 * The checks run in a fixed order: a logged-out user goes to the onboarding language screen, a
 * logged-in user whose terms changed goes to the privacy screen with update=true, and anyone else
 * gets the dynamic link resolved for the launching intent. If no link resolves, the activity falls
 * back to the uri extra or to home, where a dashboard uri extra is forwarded as an encoded
 * parameter. Every destination is built with the one injected SpencerUriBuilder, which each path
 * clears first.
 */
package co.galvania.android.core.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.dynamiclinks.DynamicLinks
import co.galvania.android.core.onboarding.OnboardingManager
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.user.UserProvider
import org.koin.android.ext.android.inject

class EntryActivity : CoreActivity() {

    override val useDefaultTracker = false

    companion object {

        private const val KEY_URI = "uri"
        private const val KEY_DASHBOARD_URI = "dashboard_uri"

        /**
         * Without a uri no extra is set, so when no dynamic link resolves the activity goes home.
         */
        fun createIntent(context: Context, uri: Uri? = null): Intent {
            val intent = Intent(context, EntryActivity::class.java)
            if (uri != null) {
                intent.putExtra(KEY_URI, uri.toString())
            }
            return intent
        }

        /**
         * The uri is stored under a separate key from createIntent, so it is never opened
         * directly; navigateHome passes it to core/home as a parameter.
         */
        fun createIntentFromDashboard(context: Context, uri: Uri): Intent {
            val intent = Intent(context, EntryActivity::class.java)
            intent.putExtra(KEY_DASHBOARD_URI, uri.toString())
            return intent
        }
    }

    private val mRouteManager: RouteManager by inject()

    val userProvider: UserProvider by inject()

    val spencerUriBuilder: SpencerUriBuilder by inject()

    private val onboardingManager: OnboardingManager by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        checkFlow()
    }

    private fun checkFlow() {
        when {
            !userProvider.isLoggedIn -> {
                mRouteManager.navigate(this, spencerUriBuilder.clear().setPath("core/onboarding/language").build())
            }
            onboardingManager.isTermsUpdated() -> {
                mRouteManager.navigate(
                    this,
                    spencerUriBuilder
                        .clear()
                        .setPath("core/onboarding/privacy")
                        .setParam("update", true.toString())
                        .build()
                )
            }
            else -> {
                // The failure callback receives an error that may be null. It is logged only when
                // present, and the fallback to the extras runs either way.
                DynamicLinks.getUriForIntent(spencerUriBuilder, intent,
                    { uri ->
                        navigateUri(uri)
                    },
                    { error ->
                        error?.let {
                            ServiceProvider.get(LoggingService::class.java).log(this, it)
                        }
                        // No dynamic link resolved: fall back to the uri passed as extra, or home
                        if (intent.extras != null && this@EntryActivity.intent?.extras?.containsKey(KEY_URI) == true) {
                            try {
                                val deepLink = this@EntryActivity.intent?.extras?.getString(KEY_URI)
                                val uri = Uri.parse(deepLink)

                                if (uri.host == "dashboard") {
                                    navigateHome()
                                } else {
                                    navigateUri(uri)
                                }
                            } catch (exception: Exception) {
                                ServiceProvider.get(LoggingService::class.java).log(this, exception)
                            }
                        } else {
                            navigateHome()
                        }
                    })
            }
        }
    }

    private fun navigateUri(uri: Uri) {
        ServiceProvider.get(LoggingService::class.java).log(this, "DEEPLINK: $uri")

        val builder = uri.buildUpon()

        if (uri.getQueryParameter("details") == null) {
            builder.appendQueryParameter("details", GenericAnalyticsEntryPoint.DYNAMIC_LINK.value)
        }

        mRouteManager.navigate(this, builder.build())
    }

    private fun navigateHome() {
        var dashboardUri = intent.getStringExtra(KEY_DASHBOARD_URI)

        if (dashboardUri != null) {
            dashboardUri = Uri.encode(dashboardUri)
        }

        spencerUriBuilder
            .clear()
            .setPath("core/home")
            .let { builder ->
                if (dashboardUri != null) {
                    builder.setParam(KEY_DASHBOARD_URI, dashboardUri)
                } else {
                    builder
                }
            }
            .build()
            .also { uri ->
                mRouteManager.navigate(this, uri)
            }
    }

    override fun getScreenName(): String? = null
}
