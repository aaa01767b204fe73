/*
 * Runs the login screen: onCreate starts an authentication flow through the injected
 * Authenticator, and the flow's callback either completes login with a user id or sends the
 * failure to an error view. On success, completeLogin logs the user in through UserProvider,
 * navigates to the aggregated-config fetch route, records a login analytics event and finishes the
 * activity. Every error path offers a retry button that calls startLoginFlow again, so the flow
 * can run several times in one activity instance. The entry point from the "details" extra is read
 * lazily, and only the login analytics event uses it.
 */
package co.galvania.android.core.onboarding.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.core.R
import co.galvania.android.core.aggregatedconfig.AggregatedConfig
import co.galvania.android.core.aggregatedconfig.data.AggregatedConfigModel
import co.galvania.android.core.analytic.SpencerAuthenticationAnalytics
import co.galvania.android.core.api.apiexception.ApiException
import co.galvania.android.core.api.tokenexception.UnknownException
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.authentication.Authenticator
import co.galvania.android.core.authentication.authenticator.models.AuthenticatorLoginResult
import co.galvania.android.core.error.view.ErrorResolver
import co.galvania.android.core.error.view.ErrorView
import co.galvania.android.core.extensions.plusAssign
import co.galvania.android.core.rx.bindOnLifecycle
import co.galvania.android.core.view.LoadingView

import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.language.LocaleManager
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.user.UserProvider

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import net.openid.appauth.AuthorizationException

import org.koin.android.ext.android.inject

class LoginActivity : CoreActivity() {

    companion object {
        /**
         * The value must match an enum constant name, because loginEntryPoint resolves the extra
         * with valueOf.
         */
        private const val DEFAULT_LOGIN_ENTRY_POINT = "CLEAN"

        @JvmStatic
        @JvmOverloads
        fun create(
            context: Context,
            loginEntryPoint: String = DEFAULT_LOGIN_ENTRY_POINT,
            clearHistory: Boolean = false
        ): Intent = Intent(context, LoginActivity::class.java).apply {
            // Read back by loginEntryPoint, which upper-cases it, so "clean" and "CLEAN" both
            // resolve to the same constant.
            putExtra("details", loginEntryPoint)
            // With clearHistory, these flags start login in a fresh task and drop the activities
            // already in it, so Back cannot return to them.
            if (clearHistory) {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
        }
    }

    override val useDefaultTracker = false

    val spencerConfig by inject<SpencerConfig>()
    val userProvider by inject<UserProvider>()
    val routeManager by inject<RouteManager>()
    val spencerUriBuilder by inject<SpencerUriBuilder>()
    val localeManager by inject<LocaleManager>()
    val aggregatedConfig by inject<AggregatedConfig<AggregatedConfigModel>>()
    val authenticator by inject<Authenticator>()
    private val loadingSubject = PublishSubject.create<Boolean>()
    private val uiHandler = Handler()
    /**
     * Resolved on first access. A missing extra falls back to the default, but a name with no
     * matching enum constant makes valueOf throw IllegalArgumentException.
     */
    private val loginEntryPoint by lazy {
        val entryPointValue = intent?.getStringExtra("details")?.toUpperCase() ?: DEFAULT_LOGIN_ENTRY_POINT
        SpencerAuthenticationAnalytics.LoginEntryPoint.valueOf(entryPointValue)
    }

    override fun getScreenName(): String = "screen_intake_login"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login_activity)
        startLoginFlow()

        coreAnalytics.spencerAuthenticationAnalytics.trackScreenLogin()
    }

    /**
     * Each call launches a new coroutine and a fresh authentication attempt. The retry buttons
     * call it again and receive the new Job.
     */
    internal fun startLoginFlow(): Job = launch {
        authenticator.performAuthentication(this@LoginActivity) { result ->
            when (result) {
                is AuthenticatorLoginResult.Successful -> completeLogin(result.userId)
                is AuthenticatorLoginResult.AuthenticationException -> {
                    // The AuthorizationException is passed on so handleError can choose a specific
                    // message for it.
                    ServiceProvider.get(LoggingService::class.java).log(this, result.exception)
                    handleError(result.exception)
                }
                is AuthenticatorLoginResult.FlowException -> {
                    // The exception is logged but not passed on, so the user sees the generic
                    // unknown-error message.
                    ServiceProvider.get(LoggingService::class.java).log(this, result.exception)
                    handleError(null)
                }
            }
        }
    }

    internal fun handleError(authException: AuthorizationException?) {
        val error: ErrorResolver.Error?
        if (authException != null) {
            // The resolvers are tried in order and the first non-null result wins. First comes a
            // browser error matched on code and URI, then an invalid-time error, then a general
            // auth-server error as the last fallback.
            error = ErrorResolver.resolveBrowserError(
                ctx = this,
                webviewErrorCode = authException.code,
                url = "${authException.errorUri}"
            ) ?: ErrorResolver.resolveInvalidTimeError(
                ctx = this,
                authException = authException
            ) ?: ErrorResolver.generateAuthServerError(
                ctx = this,
                authException = authException
            )
        } else {
            error = ErrorResolver.generateUnknownError(
                ctx = this,
                apiException = ApiException.fromThrowable(UnknownException())
            )
        }

        showErrorView(
            errorView = findViewById(R.id.error_view),
            error = error,
            errorButtonTitle = getString(R.string.core_general_retry),
            errorButtonListener = View.OnClickListener {
                // The loading view is shown before restarting, so the UI is not left on the error
                // screen while authentication runs again.
                val loadingView = findViewById<LoadingView>(R.id.loading_view)
                showLoadingView(loadingView, true)
                startLoginFlow()
            })
    }

    internal fun completeLogin(uuid: String?) {
        // The loading indicator appears after 100 ms. It is posted before the null check, so it is
        // shown even when uuid is null.
        uiHandler.postDelayed({ showLoading(true) }, 100)
        if (uuid != null) {
            // The subscription is kept in compositeDisposable and bound to the lifecycle. Results
            // are observed on the main thread because every handler touches views or navigation.
            compositeDisposable += userProvider.login(uuid)
                .bindOnLifecycle(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        // The first handler runs when login emits a value and moves on to the
                        // aggregated-config fetch route.
                        routeManager.navigate(
                            this,
                            spencerUriBuilder
                                .clear()
                                .setPath("core/onboarding/fetch_aggregated_config")
                                .build()
                        )
                    },
                    {
                        ServiceProvider.get(LoggingService::class.java).log(this, it)
                        val errorView = findViewById<ErrorView>(R.id.error_view)
                        // Retrying here restarts the whole authentication, not just
                        // userProvider.login.
                        showError(
                            errorView = errorView,
                            e = it,
                            retryListener = View.OnClickListener { startLoginFlow() },
                            retryTextResourceId = R.string.core_general_retry
                        )
                    },
                    {
                        // The completion handler records the entry point with the email login
                        // method, then removes this screen.
                        coreAnalytics.spencerAuthenticationAnalytics.trackLogin(
                            loginEntryPoint,
                            SpencerAuthenticationAnalytics.LoginAuthenticationMethod.LOGIN_EMAIL
                        )
                        finish()
                    }
                )
        } else {
            // A missing user id is treated as a failure, and the same error view and retry path
            // are shown.
            val errorView = findViewById<ErrorView>(R.id.error_view)
            showError(
                errorView = errorView,
                e = IllegalStateException("No uuid provided"),
                retryListener = View.OnClickListener { startLoginFlow() },
                retryTextResourceId = R.string.core_general_retry
            )
        }
    }

    private fun showLoading(show: Boolean) {
        // Each call logs the requested state, updates the loading view, and emits the same value
        // on loadingSubject.
        ServiceProvider.get(LoggingService::class.java).log(this, "Adding to loading queue $show")
        showLoadingView(findViewById<LoadingView>(R.id.loading_view), show)
        loadingSubject.onNext(show)
    }
}
