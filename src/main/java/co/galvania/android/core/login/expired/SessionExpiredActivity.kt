/*
 * Shows a session-expired screen and routes the user back to login. The companion's create builds
 * the launch intent and can wipe the task history. onCreate inflates the layout, fills in the
 * description text and wires the login button. onStart reports the screen view and the session
 * length, and a click opens the onboarding login path tagged with the session-expired entry point.
 */
package co.galvania.android.core.login.expired

import android.content.Context
import android.content.Intent
import android.os.Bundle
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveButton
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.analytic.SpencerAuthenticationAnalytics
import co.galvania.android.core.analytic.SpencerCoreAnalytics
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.utils.replaceAppName
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.user.UserProvider
import org.koin.android.ext.android.inject

class SessionExpiredActivity : CoreActivity() {

    companion object IntentFactory {

        /**
         * Create an [Intent] for launching this activity.
         *
         * @param context the context for starting the activity
         * @param clearHistory set to true to clean the activity history
         */
        @JvmStatic
        @JvmOverloads
        fun create(context: Context, clearHistory: Boolean = false): Intent {
            val intent = Intent(context, SessionExpiredActivity::class.java)
            // FLAG_ACTIVITY_CLEAR_TASK only works together with FLAG_ACTIVITY_NEW_TASK. With both
            // set, the existing task is emptied, so Back cannot return to screens from the expired
            // session. FLAG_ACTIVITY_NEW_TASK also lets a non-activity context start this screen.
            if (clearHistory) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            return intent
        }
    }

    val spencerCoreAnalytics: SpencerCoreAnalytics by inject()
    val spencerUriBuilder: SpencerUriBuilder by inject()
    val routeManager: RouteManager by inject()
    val userProvider: UserProvider by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_expired_activity)
        // The safe call skips the text update if the layout has no view with this id.
        findViewById<NoveTextView>(R.id.sessionExpiredDescription)?.let {
            // The text is set in code rather than in the layout so that replaceAppName can rewrite
            // the body string before it is shown.
            it.text = getString(R.string.core_session_expired_body).replaceAppName(this)
        }
        loadListeners()
    }

    override fun onStart() {
        super.onStart()
        spencerCoreAnalytics.spencerAuthenticationAnalytics.trackScreenSessionExpired()
        // The session length is read from UserProvider on every onStart, so each return to this
        // screen logs another expiry event.
        spencerCoreAnalytics.spencerAuthenticationAnalytics.trackSessionExpired(userProvider.getSessionLength())
    }

    private fun loadListeners() {
        findViewById<NoveButton>(R.id.btn_login).setOnClickListener {
            routeManager.navigate(
                this@SessionExpiredActivity,
                spencerUriBuilder.clear()
                    .setPath("core/onboarding/login")
                    .setParam(
                        "details",
                        SpencerAuthenticationAnalytics.LoginEntryPoint.SESSION_EXPIRED.value
                    )
                    .build()
            )
        }
    }

    override fun getScreenName(): String = "screen_core_session_expired"

    override val useDefaultTracker = false
}
