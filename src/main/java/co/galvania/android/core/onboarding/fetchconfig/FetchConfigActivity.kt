/*
 * Fetches a fresh aggregated config when this screen opens and sends the user on according to the
 * result. On success the config is synced and the app navigates to the post-login route. On
 * failure, an error overlay first offers one retry. If that retry also fails, a fatal error is
 * shown, and its button sends the user to the logout route. The retry count is carried only as the
 * attempt argument of initFlow; no field stores it.
 */
package co.galvania.android.core.onboarding.fetchconfig

import android.content.Context
import android.content.Intent
import android.os.Bundle
import co.selrania.android.spencer.core.R
import co.galvania.android.core.aggregatedconfig.AggregatedConfig
import co.galvania.android.core.aggregatedconfig.data.AggregatedConfigModel
import co.galvania.android.core.analytic.SpencerAuthenticationAnalytics
import co.galvania.android.core.app.CoreActivity
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.user.UserProvider
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject

class FetchConfigActivity : CoreActivity() {

    /**
     * All four dependencies are resolved lazily by Koin the first time they are read.
     */
    private val aggregatedConfig: AggregatedConfig<AggregatedConfigModel> by inject()
    private val userProvider: UserProvider by inject()
    private val spencerUriBuilder: SpencerUriBuilder by inject()
    private val routeManager: RouteManager by inject()

    companion object {
        // Builds the explicit intent only; callers are responsible for starting it.
        @JvmStatic
        fun create(context: Context) = Intent(context, FetchConfigActivity::class.java)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fetch_config_activity)

        initFlow()
    }

    /**
     * attempt counts how many fetches have already failed: onCreate passes the default of 0, and
     * each retry adds 1.
     */
    private fun initFlow(attempt: Int = 0) {
        launch {
            // Only a result of true counts as success; false falls through to the error handling
            // below.
            if (aggregatedConfig?.fetchNewConfig() == true) {
                // The new config is synced before navigation starts.
                aggregatedConfig?.sync()
                val manager = routeManager
                val builder = spencerUriBuilder
                if (manager != null && builder != null) {
                    // clear() drops any path or params left on the injected builder from earlier
                    // use, so this URI carries only the post-login path and the details param.
                    manager.navigate(
                            this@FetchConfigActivity,
                            builder
                                    .clear()
                                    .setPath("core/postlogin")
                                    .setParam("details", SpencerAuthenticationAnalytics.LoginEntryPoint.CLEAN.value)
                                    .build()
                    )
                }
            } else {
                // On the first failure (attempt 0) the retry branch runs. When that retry fails,
                // attempt is 1, so this fatal branch runs and no further retry is offered.
                if (attempt >= 1) {
                    val dialog = showLoadingOverlay(null)
                    dialog
                            .showError(
                                    getString(R.string.core_intake_config_error_fatal_title),
                                    getString(R.string.core_intake_config_error_fatal_body),
                                    null,
                                    actionBtn = getString(R.string.core_general_ok),
                                    actionFunction = {
                                        dialog.dismiss()
                                        val manager = routeManager
                                        val builder = spencerUriBuilder
                                        if (manager != null && builder != null) {
                                            // The overlay is dismissed first, then the user is
                                            // routed to the logout path with no params.
                                            manager.navigate(
                                                    this@FetchConfigActivity,
                                                    builder
                                                            .clear()
                                                            .setPath("core/onboarding/logout")
                                                            .build()
                                            )
                                        }
                                    }
                            )
                } else {
                    // Retry dismisses the overlay and calls initFlow(attempt + 1), which launches
                    // a new fetch. A second failure then arrives here with attempt 1 and takes the
                    // fatal branch.
                    val dialog = showLoadingOverlay(null)
                    dialog
                            .showError(
                                    getString(R.string.core_intake_config_error_retry_title),
                                    getString(R.string.core_intake_config_error_retry_body),
                                    null,
                                    actionBtn = getString(R.string.core_general_retry),
                                    actionFunction = {
                                        dialog.dismiss()
                                        initFlow(attempt + 1)
                                    }
                            )
                }
            }
        }
    }

    /**
     * The screen name this activity reports, returned as a constant string.
     */
    override fun getScreenName(): String = "fetch_config"
}
