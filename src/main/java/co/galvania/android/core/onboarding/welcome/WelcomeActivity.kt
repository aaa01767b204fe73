/*
 * Welcome screen at the start of onboarding. It sets a title with the app name filled in and
 * tracks a welcome view on each start. Its get-started button routes to the privacy step when the
 * onboarding manager reports updated terms, or to login otherwise, with a fade transition either
 * way.
 */
package co.galvania.android.core.onboarding.welcome

import android.content.Context
import android.content.Intent
import android.os.Bundle
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveButton
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.analytic.SpencerAuthenticationAnalytics
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.onboarding.OnboardingManager
import co.galvania.android.core.utils.replaceAppName
import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.language.LocaleManager
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import org.koin.android.ext.android.inject

class WelcomeActivity : CoreActivity() {

    override val useDefaultTracker: Boolean = false
    override fun getScreenName(): String =
        "screen_intake_welcome"

    val routeManager: RouteManager by inject()
    val spencerUriBuilder: SpencerUriBuilder by inject()
    val spencerConfig: SpencerConfig by inject()
    private val onboardingManager by inject<OnboardingManager>()
    val localeManager: LocaleManager by inject()

    companion object IntentFactory {
        fun create(context: Context): Intent {
            return Intent(context, WelcomeActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.welcome_activity)
        // The safe call leaves the title unset if the layout has no txt_title view.
        findViewById<NoveTextView>(R.id.txt_title)?.run {
            text = getString(R.string.core_welcome_title_app).replaceAppName(this@WelcomeActivity)
        }

        loadListeners()
    }

    override fun onStart() {
        super.onStart()

        // Runs on every onStart, so returning to this screen from another activity tracks the
        // welcome view again.
        coreAnalytics.spencerOnboardingAnalytics.trackScreenWelcome()
    }

    private fun loadListeners() {
        findViewById<NoveButton>(R.id.btn_get_started).setOnClickListener {
            // With updated terms the user sees the privacy screen first; otherwise login opens
            // directly.
            if (onboardingManager.isTermsUpdated()) {
                openPrivacy()
            } else {
                openLogin()
            }
        }
    }

    private fun openPrivacy() {
        routeManager.navigate(this, spencerUriBuilder
                .clear()
                .setPath("core/onboarding/privacy")
                .build()).run {
            // The receiver of run is the result of navigate, but overridePendingTransition
            // resolves to this activity, replacing the default animation with a fade.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    private fun openLogin() {
        routeManager.navigate(this, spencerUriBuilder
                .clear()
                .setPath("core/onboarding/login")
                .setParam("details", SpencerAuthenticationAnalytics.LoginEntryPoint.CLEAN.value)
                .build()).run {
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }
}
