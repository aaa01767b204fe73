/*
 * Shows a logged-out screen that sends the user back into onboarding. onCreate inflates the layout
 * and then attaches the login button's click listener, onStart reports a screen event, and a click
 * asks the injected RouteManager to open the onboarding language path tagged with the
 * explicit-logout entry point. The Koin dependencies are lazy and are resolved on first access.
 */
package co.galvania.android.core.login.expired

import android.content.Context
import android.content.Intent
import android.os.Bundle
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveButton
import co.galvania.android.core.analytic.SpencerAuthenticationAnalytics
import co.galvania.android.core.analytic.SpencerCoreAnalytics
import co.galvania.android.core.app.CoreActivity
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import org.koin.android.ext.android.inject

class LoggedOutActivity : CoreActivity() {

    companion object IntentFactory {
        fun create(context: Context): Intent {
            return Intent(context, LoggedOutActivity::class.java)
        }
    }

    val spencerCoreAnalytics: SpencerCoreAnalytics by inject()
    val spencerUriBuilder: SpencerUriBuilder by inject()
    val routeManager: RouteManager by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_logged_out_activity)
        // Must run after setContentView, because findViewById can only find the button once the
        // layout is inflated.
        loadListeners()
    }

    override fun onStart() {
        super.onStart()
        // Placed in onStart, so the event fires each time the screen becomes visible again, not
        // only when it is created.
        spencerCoreAnalytics.spencerAuthenticationAnalytics.trackScreenLoggedOut()
    }

    private fun loadListeners() {
        findViewById<NoveButton>(R.id.btn_login).setOnClickListener {
            routeManager.navigate(
                this@LoggedOutActivity,
                spencerUriBuilder.clear()
                    .setPath("core/onboarding/language")
                    .setParam(
                        "details",
                        SpencerAuthenticationAnalytics.LoginEntryPoint.EXPLICIT_LOGOUT.value
                    )
                    .build()
            )
        }
    }

    override fun getScreenName(): String = "screen_core_logged_out"

    /**
     * Left off because this screen reports its own event in onStart.
     */
    override val useDefaultTracker = false
}
