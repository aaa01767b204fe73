/*
 * Runs an OpenID Connect login, token refresh and logout through the AppAuth library and the
 * system browser, against an issuer taken from the public config. Login goes getServiceConfig,
 * then authorize, which opens the browser, then authExchange, which waits for the redirect from
 * LoginResponseHandler and trades the code for tokens through performAuthExchange. Refresh sends a
 * refresh-token grant through the same performAuthExchange. Logout opens the end-session URL and
 * waits for LogoutResponseHandler. AppAuth state is kept in storage, with its access token
 * mirrored in accessToken, while magicCodeValue and tokenIsRefreshing are instance state shared
 * across these calls.
 */
package co.galvania.android.core.authentication.authenticator

import android.app.PendingIntent
import android.content.Context
import android.net.Uri
import android.util.Base64

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.authentication.data.spencerstorage.SpencerSecureStorage
import co.galvania.android.core.app.publicconfig.PublicConfigService
import co.galvania.android.core.app.publicconfig.models.ClientAuthMethod
import co.galvania.android.core.app.publicconfig.models.PublicConfig
import co.galvania.android.core.authentication.Authenticator
import co.galvania.android.core.authentication.authenticator.models.AuthConfig
import co.galvania.android.core.authentication.authenticator.models.AuthenticatorLoginResult
import co.galvania.android.core.authentication.authenticator.models.BrowserAuthorizationState
import co.galvania.android.core.authentication.authenticator.models.TokenResponseState
import co.galvania.android.core.authentication.redirecthandlers.LoginResponseHandler
import co.galvania.android.core.authentication.redirecthandlers.LogoutResponseHandler
import co.galvania.android.core.authentication.utils.JWTUtils
import co.galvania.android.core.authentication.utils.SPBrowserUtils
import co.galvania.android.core.coreabstractions.StateAwareInstance
import co.galvania.android.core.extensions.Callback
import co.galvania.android.core.extensions.awaitCallback
import co.galvania.android.core.module.lifecycle.LifeCycleManager

import com.obravia.android.spencer.core.language.LocaleManager
import com.auth0.jwt.exceptions.JWTDecodeException

import io.reactivex.Single
import io.reactivex.functions.Function

import java.io.IOException
import java.nio.charset.Charset

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.rx2.asSingle

import net.openid.appauth.AppAuthConfiguration
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ClientSecretBasic
import net.openid.appauth.GrantTypeValues
import net.openid.appauth.NoClientAuthentication
import net.openid.appauth.ResponseTypeValues
import net.openid.appauth.TokenRequest
import net.openid.appauth.TokenResponse

/**
 * The constructor context backs storage; methods that talk to AppAuth or the browser take their
 * own context argument instead.
 */
class SPAuthenticator(
    val context: Context,
    private val authConfig: AuthConfig,
    private val localeManager: LocaleManager,
    private val publicConfigService: PublicConfigService
) :
    StateAwareInstance(), Authenticator {

    companion object {
        /**
         * Shared by every AuthorizationService this class creates, so all authorization and token
         * requests use only browsers accepted by SPBrowserUtils.browserMatcher.
         */
        private val appAuthConfig = AppAuthConfiguration.Builder()
            .setBrowserMatcher(SPBrowserUtils.browserMatcher)
            .build()

        /**
         * Name under which SpencerSecureStorage is opened; a different name makes the class read a
         * different store.
         */
        private const val STORAGE_NAME = "sp_authenticator"

        /**
         * A claim that is missing, or that is not a string, also ends in the catch or in null, and
         * authExchange turns null into a FlowException. Login therefore succeeds only when the ID
         * token carries that claim as a string.
         */
        private fun decodeSubFromJwtToken(encodedToken: String): String? {
            return try {
                val jwtToken = JWTUtils.decode(encodedToken)
                // The subject comes from the "spencer_id" claim. A decode failure is caught here
                // and yields null.
                jwtToken["spencer_id"] as String?
            } catch (e: Exception) {
                // Inside the companion, this refers to the companion object, so that object is the
                // logging source here.
                ServiceProvider.get(LoggingService::class.java).log(this, e)
                null
            }
        }

        /**
         * The end session endpoint comes from the cached discovery document. Example: endpoint E,
         * ID token T and redirect R give E?id_token_hint=T&post_logout_redirect_uri=R, with the
         * values inserted as they are.
         */
        private fun createLogoutUri(storageState: AuthState, authConfig: AuthConfig): Uri {
            val endSessionEndpoint = storageState.authorizationServiceConfiguration
                ?.discoveryDoc?.docJson?.getString("end_session_endpoint")
            return Uri.parse(
                "$endSessionEndpoint?id_token_hint=${storageState.idToken}&post_logout_redirect_uri=${authConfig.endSessionRedirectUri}"
            )
        }
    }

    /**
     * One-shot value set by setMagicCodeValue. The next getAuthRequest reads it, adds it as a
     * URL-safe base64 "magic-code" parameter, then resets it to null.
     */
    private var magicCodeValue: String? = null

    /**
     * Set just before a refresh request is sent and reset after its result is handled, so a
     * refreshToken call that overlaps a running one returns true without sending a second request.
     */
    private var tokenIsRefreshing = false

    /**
     * Each call builds a new AuthorizationService, and all of them share appAuthConfig.
     */
    private fun createAuthorizationService(context: Context): AuthorizationService =
        AuthorizationService(context, appAuthConfig)

    /**
     * False when no state is stored. Otherwise it needs both a non-empty refresh token and no
     * pending refresh flag.
     */
    override val hasFreshToken: Boolean
        get() {
            storage.getState()?.let {
                return !it.refreshToken.isNullOrEmpty() && !it.needsTokenRefresh
            }
            return false
        }

    /**
     * Property initializers and init blocks run in textual order, so this must stay above the init
     * block, which reads it.
     */
    private val storage: AuthenticatorStorage =
        SPAuthenticatorStorage(
            SpencerSecureStorage.init(
                context,
                STORAGE_NAME
            )
        )

    /**
     * Starts from the stored access token. It is replaced after a successful login or refresh and
     * emptied by clear(false).
     */
    override var accessToken: String = ""

    init {
        accessToken = storage.getState()?.accessToken.orEmpty()
        LifeCycleManager.ContextAware.registerListener(this)
    }

    /**
     * Any exception, including a failed discovery or public config fetch, reaches onDone as
     * FlowException instead of propagating. Error results from authExchange are passed on
     * unchanged.
     */
    override suspend fun performAuthentication(
        context: Context,
        onDone: (AuthenticatorLoginResult) -> Unit
    ) {
        try {
            ServiceProvider.get(LoggingService::class.java).log(this, "Performing authentication")
            // The configuration returned here is discarded. The call only makes the flow fail
            // early when the issuer cannot be reached.
            getServiceConfig()
            // authorize only launches the browser. authExchange then suspends until the redirect
            // arrives.
            authorize(context)
            val result = authExchange(context)
            onDone(result)
        } catch (e: Exception) {
            onDone(AuthenticatorLoginResult.FlowException(e))
        }
    }

    /**
     * True means the current token may be used, which includes the case where server or network
     * errors only let the code assume it is still fresh. False means there is no refresh token or
     * the refresh failed.
     */
    override suspend fun refreshToken(context: Context): Boolean {
        ServiceProvider.get(LoggingService::class.java)
            .log(this, "[Token] Performing token refresh")
        try {
            val configuration = getServiceConfig()
            ServiceProvider.get(LoggingService::class.java)
                .log(this, "[Token] Fetched Service Config")

            val publicConfig = publicConfigService.getPublicConfigAsync().await()
            ServiceProvider.get(LoggingService::class.java)
                .log(this, "[Token] Fetched Public Config")

            val storageState = storage.getState()
            if (storageState?.refreshToken == null) {
                ServiceProvider.get(LoggingService::class.java).log(
                    this,
                    "[Token] Storage state is null. Unable to refresh token"
                )
                return false
            }

            // A refresh is already in progress
            if (tokenIsRefreshing) {
                return true
            }
            tokenIsRefreshing = true

            // Flags the stored state while the request runs, then clears the flag once a result is
            // handled.
            storageState.needsTokenRefresh = true

            // Unlike login, this request carries only authConfig's extra parameters, without the
            // locale parameters from getRequestAdditionalParameters.
            val tokenRequest = TokenRequest.Builder(
                configuration,
                publicConfig.identity.clientId
            )
                .setGrantType(GrantTypeValues.REFRESH_TOKEN)
                .setScope(storageState.scope)
                .setRefreshToken(storageState.refreshToken)
                .setAdditionalParameters(authConfig.asAdditionalParameters)
                .build()

            // performAuthExchange sorts the AppAuth callback into one of the four
            // TokenResponseState kinds used below.
            val tokenState = awaitCallback<TokenResponseState> { callback ->
                performAuthExchange(context, tokenRequest, publicConfig, callback)
            }
            ServiceProvider.get(LoggingService::class.java)
                .log(this, "[Token] performed exchange")

            // Failed gives false and ServerError gives true. NetworkError throws into the
            // AuthorizationException handler, which returns true. Success gives true only when the
            // response carries an access token.
            val result = when (tokenState) {
                is TokenResponseState.Failed -> {
                    ServiceProvider.get(LoggingService::class.java).log(this, tokenState.exception)
                    false
                }
                is TokenResponseState.ServerError -> {
                    ServiceProvider.get(LoggingService::class.java)
                        .log(this, "[Token] Failed to refresh a token due to server error.")
                    ServiceProvider.get(LoggingService::class.java).log(this, tokenState.exception)
                    true // Server is not available, consider token fresh
                }
                is TokenResponseState.NetworkError -> {
                    // Thrown here so that the handler below produces the "assume valid" result for
                    // network failures.
                    throw AuthorizationException.GeneralErrors.NETWORK_ERROR
                }
                is TokenResponseState.Success -> {
                    // The discovery document is fetched again so the stored state is updated with
                    // a fresh configuration.
                    val storageConfig = getServiceConfig()
                    storage.updateState(
                        tokenState.tokenResponse,
                        null,
                        storageConfig
                    )
                    tokenState.tokenResponse.accessToken?.let {
                        accessToken = it
                    }
                    tokenState.tokenResponse.accessToken != null
                }
            }
            storageState.needsTokenRefresh = false
            tokenIsRefreshing = false
            return result
        } catch (e: AuthorizationException) {
            // Compared against AppAuth's predefined network error instance. Any other
            // AuthorizationException is logged and reported as a failed refresh.
            if (e == AuthorizationException.GeneralErrors.NETWORK_ERROR) {
                ServiceProvider.get(LoggingService::class.java)
                    .log(
                        this,
                        "[Token] Failed to refresh a token due to connection error. Do you have internet connection?"
                    )
                return true // Assume our token is still valid
            } else {
                ServiceProvider.get(LoggingService::class.java)
                    .log(this, "[Token] authorization exception: $e")
                // A failure in crash logging is swallowed so the method still returns false rather
                // than throwing.
                try {
                    ServiceProvider.get(CrashLoggingService::class.java).logException(e)
                } catch (e: Exception) {
                    // empty
                }
                return false
            }
        } catch (e: Throwable) {
            ServiceProvider.get(LoggingService::class.java).log(this, "[Token] thrown error: $e")
            try {
                ServiceProvider.get(CrashLoggingService::class.java).logException(e)
            } catch (e: Exception) {
                // empty
            }
            return false
        }
    }

    /**
     * A false result becomes an error signal, so subscribers receive either true or a
     * RuntimeException.
     */
    override fun refreshTokenRx(context: Context): Single<Boolean> {
        return GlobalScope.async {
            refreshToken(context)
        }.asSingle(GlobalScope.coroutineContext)
            .map { result ->
                if (result) {
                    result
                } else {
                    throw RuntimeException("Unable to refresh a token, see logs for detail")
                }
            }
    }

    /**
     * With keepState true the in-memory access token stays as it is, whatever storage.clear keeps.
     */
    override fun clear(keepState: Boolean) {
        storage.clear(keepState)

        if (!keepState) {
            accessToken = ""
        }
    }

    /**
     * Map plus Pair replaces an existing key, so these locale entries override the same keys from
     * authConfig. Example: preferred locale pt-BR gives ui_locales pt-pt and locale pt-BR, zh-CN
     * gives zh-hans and zh-CN, and fr-FR gives fr and fr-FR.
     */
    fun getRequestAdditionalParameters(): Map<String, String> {
        return authConfig.asAdditionalParameters +
                Pair("ui_locales", when (val language = localeManager.fetchPreferredLocale().language) {
                    "pt" -> "pt-pt"
                    "zh" -> "zh-hans"
                    else -> language
                }) +
                Pair("locale", localeManager.fetchPreferredLocale().toLanguageTag())
    }

    internal suspend fun authorize(context: Context) {
        ServiceProvider.get(LoggingService::class.java).log(this, "Start browser authorize")
        val publicConfig = publicConfigService.getPublicConfigAsync().await()
        // Computed before getAuthRequest clears storage, so it reflects whether any state existed
        // when login started.
        val cleanBuild = storage.getState() == null
        val request = getAuthRequest(cleanBuild, publicConfig)
        // The mutable PendingIntent lets AppAuth add the authorization result to the
        // LoginResponseHandler intent that the browser redirect launches.
        createAuthorizationService(context).performAuthorizationRequest(
            request, PendingIntent.getActivity(context, 0, LoginResponseHandler.create(context), PendingIntent.FLAG_MUTABLE)
        )
    }

    @Suppress("ComplexMethod")
    internal suspend fun authExchange(context: Context): AuthenticatorLoginResult {
        val publicConfig = publicConfigService.getPublicConfigAsync().await()
        ServiceProvider.get(LoggingService::class.java).log(this, "Auth exchange")
        // Suspends until LoginResponseHandler invokes the onResponse hook assigned here with the
        // browser result.
        val authState = awaitCallback<BrowserAuthorizationState> { callback ->
            LoginResponseHandler.onResponse = { state ->
                callback.onComplete(state)
            }
        }
        val browserResponse = when (authState) {
            is BrowserAuthorizationState.Success -> authState
            is BrowserAuthorizationState.Failure ->
                return AuthenticatorLoginResult.AuthenticationException(authState.exception)
        }
        val serviceConfig = getServiceConfig()
        // The authorization response is stored before the code exchange. A later token failure
        // therefore leaves this intermediate state in storage.
        storage.updateState(
            browserResponse.response,
            null,
            serviceConfig
        )

        // Built from the stored authorization response's code, with the same extra and locale
        // parameters used for the authorization request.
        val tokenState = awaitCallback<TokenResponseState> { callback ->
            val tokenExchangeRequest = browserResponse.response.createTokenExchangeRequest(
                getRequestAdditionalParameters()
            )
            performAuthExchange(
                context,
                tokenExchangeRequest,
                publicConfig,
                callback
            )
        }

        // All three error kinds give the same result and differ only in what is logged.
        if (tokenState is TokenResponseState.Failed) {
            ServiceProvider.get(LoggingService::class.java).log(this, tokenState.exception)
            return AuthenticatorLoginResult.AuthenticationException(tokenState.exception)
        } else if (tokenState is TokenResponseState.NetworkError) {
            ServiceProvider.get(LoggingService::class.java).log(this, tokenState.exception)
            return AuthenticatorLoginResult.AuthenticationException(tokenState.exception)
        } else if (tokenState is TokenResponseState.ServerError) {
            ServiceProvider.get(LoggingService::class.java).log(this, tokenState.exception)
            return AuthenticatorLoginResult.AuthenticationException(tokenState.exception)
        }

        (tokenState as TokenResponseState.Success)
        // The bare cast on the line above smart-casts tokenState to Success for the lines that
        // follow. It cannot fail, because the other three kinds have already returned.
        val token = tokenState.tokenResponse.accessToken
        val idToken = tokenState.tokenResponse.idToken

        if (token == null || idToken == null) {
            val e = RuntimeException("Access token or idToken is null")
            ServiceProvider.get(LoggingService::class.java).log(this, e)
            return AuthenticatorLoginResult.FlowException(e)
        }

        val sub: String = decodeSubFromJwtToken(idToken)
            ?: return AuthenticatorLoginResult.FlowException(
                JWTDecodeException(
                    "Unable to extract Sub from $idToken"
                )
            )

        val updatedConfiguration = getServiceConfig()
        storage.updateState(
            tokenState.tokenResponse,
            null,
            updatedConfiguration
        )
        // Set only after the tokens are stored, so the field and storage agree once login
        // succeeds.
        accessToken = token

        return AuthenticatorLoginResult.Successful(sub)
    }

    /**
     * Completes the callback exactly once with a classified TokenResponseState, on AppAuth's
     * callback thread.
     */
    internal fun performAuthExchange(
        context: Context,
        tokenRequest: TokenRequest,
        publicConfig: PublicConfig,
        callback: Callback<TokenResponseState>
    ) {
        ServiceProvider.get(LoggingService::class.java).log(this, "Perform auth exchange")
        // HTTP Basic client authentication is used only when the public config asks for the secret
        // method and authConfig has a secret. In every other case no client authentication is
        // sent.
        val clientAuth =
            if (publicConfig.identity.clientAuthMethod == ClientAuthMethod.SECRET.asString &&
                authConfig.clientSecret != null
            ) {
                ClientSecretBasic(authConfig.clientSecret)
            } else {
                NoClientAuthentication.INSTANCE
            }

        val tokenResponseCallback = object : AuthorizationService.TokenResponseCallback {
            override fun onTokenRequestCompleted(
                response: TokenResponse?,
                e: AuthorizationException?
            ) {

                // Branch order matters. A response wins over any error, an IOException cause is a
                // network error, and AppAuth's server and JSON deserialization errors are server
                // errors. Anything else, including a null response with a null error, becomes
                // Failed.
                when {
                    response != null -> {
                        ServiceProvider.get(LoggingService::class.java)
                            .log(this@SPAuthenticator, "[Token] response received")
                        callback.onComplete(TokenResponseState.Success(response))
                    }
                    e != null && e.cause is IOException -> {
                        ServiceProvider.get(LoggingService::class.java)
                            .log(this@SPAuthenticator, "[Token] io error: ${e.error}")
                        callback.onComplete(TokenResponseState.NetworkError(e))
                    }
                    e != null && (e == AuthorizationException.GeneralErrors.SERVER_ERROR || e == AuthorizationException.GeneralErrors.JSON_DESERIALIZATION_ERROR) -> {
                        ServiceProvider.get(LoggingService::class.java)
                            .log(this@SPAuthenticator, "[Token] server error: ${e.error}")
                        callback.onComplete(TokenResponseState.ServerError(e))
                    }
                    else -> {
                        ServiceProvider.get(LoggingService::class.java)
                            .log(this@SPAuthenticator, "[Token] unkown error: $e")
                        callback.onComplete(TokenResponseState.Failed(e))
                    }
                }
            }
        }

        createAuthorizationService(context)
            .performTokenRequest(tokenRequest, clientAuth, tokenResponseCallback)
    }

    /**
     * Each call fetches the public config and then the issuer's discovery document, with no
     * caching here. A fetch error or a synchronous throw, such as from an unparsable issuer URL,
     * goes to callback.onException.
     */
    internal suspend fun getServiceConfig(): AuthorizationServiceConfiguration {
        val publicConfig = publicConfigService.getPublicConfigAsync().await()
        return awaitCallback<AuthorizationServiceConfiguration> { callback ->
            ServiceProvider.get(LoggingService::class.java).log(this, "Get service config")
            try {
                val serviceConfigCallback = object : AuthorizationServiceConfiguration.RetrieveConfigurationCallback {
                    override fun onFetchConfigurationCompleted(
                        serviceConfiguration: AuthorizationServiceConfiguration?,
                        ex: AuthorizationException?
                    ) {
                        if (serviceConfiguration != null) {
                            ServiceProvider.get(LoggingService::class.java).log(
                                this@SPAuthenticator,
                                "Fetched service config"
                            )
                            callback.onComplete(serviceConfiguration)
                        } else {
                            ServiceProvider.get(LoggingService::class.java).log(this@SPAuthenticator, ex)
                            callback.onException(ex)
                        }
                    }
                }

                AuthorizationServiceConfiguration.fetchFromIssuer(
                    Uri.parse(publicConfig.identity.issuerUrl),
                    serviceConfigCallback
                )
            } catch (e: Exception) {
                ServiceProvider.get(LoggingService::class.java).log(this, e)
                callback.onException(e)
            }
        }
    }

    internal suspend fun getAuthRequest(
        cleanBuild: Boolean,
        publicConfig: PublicConfig
    ): AuthorizationRequest {
        // The "login" hint is sent only when no state was stored. An existing session sends no
        // hint.
        val loginHint = if (cleanBuild) "login" else null
        val configuration = getServiceConfig()
        var additionalParams = getRequestAdditionalParameters()
        // Read before clear() below, which clears the stored state; reading it afterwards would
        // find nothing to forward.
        val refreshToken = storage.getState()?.refreshToken

        if (refreshToken != null) {
            clear()
            // The previous refresh token is forwarded as URL-safe base64 only when the public
            // config enables includeRefreshToken. Either way, the local session is cleared once a
            // refresh token existed.
            if (publicConfig.identity.includeRefreshToken) {
                additionalParams = additionalParams + Pair(
                    "refresh_token",
                    Base64.encodeToString(
                        refreshToken.toByteArray(Charset.forName("UTF-8")),
                        Base64.URL_SAFE
                    )
                )
            }
        }
        magicCodeValue?.let {
            additionalParams = additionalParams + Pair(
                "magic-code",
                Base64.encodeToString(
                    it.toByteArray(Charset.forName("UTF-8")),
                    Base64.URL_SAFE
                )
            )
        }

        //Reset this value so it's sure to be unused
        magicCodeValue = null

        // Uses the authorization code response type, with the redirect URI from authConfig that
        // leads back to LoginResponseHandler.
        val authRequestBuilder = AuthorizationRequest.Builder(
            configuration,
            publicConfig.identity.clientId,
            ResponseTypeValues.CODE,
            authConfig.redirectUri
        )

        val authRequest = authRequestBuilder
            .setLoginHint(loginHint)
            .setScopes(publicConfig.identity.scopes)
            .setAdditionalParameters(additionalParams)
            .build()

        return authRequest
    }

    @Suppress("TooGenericExceptionThrown")
    override suspend fun performLogout(context: Context): Boolean {
        ServiceProvider.get(LoggingService::class.java).log(this, "Perform logout")
        val storageState = storage.getState()
        if (storageState?.idToken == null) {
            clear()
            throw IllegalStateException("No id token, how is that possible?")
        }
        val logoutUri = createLogoutUri(storageState, authConfig)
        clear()
        return logout(context, logoutUri)
    }

    /**
     * Any error, including the missing ID token case, is logged and turned into false, so this
     * Single never emits an error.
     */
    override fun performLogoutRx(context: Context): Single<Boolean> {
        return GlobalScope.async {
            performLogout(context)
        }.asSingle(GlobalScope.coroutineContext)
            .onErrorResumeNext(Function { throwable ->
                ServiceProvider.get(LoggingService::class.java).log(this, throwable)
                Single.just(false)
            })
    }

    /**
     * Opens the end-session URL, then suspends until LogoutResponseHandler reports a Boolean
     * through the onResponse hook assigned here.
     */
    internal suspend fun logout(context: Context, logoutUri: Uri): Boolean {
        SPBrowserUtils.openInBrowser(context, logoutUri)
        return awaitCallback { cont ->
            LogoutResponseHandler.onResponse = {
                cont.onComplete(it)
            }
        }
    }

    /**
     * Affects only the next authorization request built by getAuthRequest, which clears the value
     * after using it.
     */
    override fun setMagicCodeValue(magicCodeValue: String) {
        this.magicCodeValue = magicCodeValue
    }
}
