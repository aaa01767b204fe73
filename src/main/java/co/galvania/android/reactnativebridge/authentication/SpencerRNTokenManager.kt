/*
 * Exposes the authentication token to JavaScript as a React Native module. The read methods return
 * the Authenticator's current token or freshness flag, and the two refresh methods run
 * ApiUtils.handle401 and report the resulting token. Dependencies come lazily from the Koin root
 * scope captured in init. No method here rejects its promise; a failed refresh resolves null.
 */
package co.galvania.android.reactnativebridge.authentication

import co.galvania.android.core.api.ApiUtils
import co.galvania.android.core.authentication.Authenticator
import com.obravia.android.spencer.core.navigation.RouteManager
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import io.reactivex.schedulers.Schedulers
import org.koin.core.KoinComponent
import org.koin.core.scope.Scope

class SpencerRNTokenManager(reactApplicationContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactApplicationContext), KoinComponent {

    private lateinit var rootScope: Scope
    val routeManager: RouteManager by lazy {
        rootScope.get<RouteManager>()
    }

    val authenticator: Authenticator by lazy {
        rootScope.get<Authenticator>()
    }

    init {
        rootScope = getKoin().rootScope
    }

    /**
     * JavaScript looks the module up by this name, not by the class name.
     */
    override fun getName(): String {
        return "SpencerTokenManager"
    }

    @ReactMethod
    fun getAccessToken(promise: Promise) {
        promise.resolve(authenticator.accessToken)
    }

    @ReactMethod
    fun isAccessTokenValid(promise: Promise) {
        promise.resolve(authenticator.hasFreshToken)
    }

    @ReactMethod
    fun forceRefreshAccessToken(promise: Promise) {
        // Results arrive on the io scheduler. True resolves with the token read after the refresh,
        // while false or an error resolves null. Completion does nothing because onNext has
        // already settled the promise.
        ApiUtils.handle401().observeOn(Schedulers.io())
            .subscribe(
                {
                    if (it) {
                        promise.resolve(authenticator.accessToken)
                    } else {
                        promise.resolve(null)
                    }
                },
                {
                    promise.resolve(null)
                },
                {
                }
            )
    }

    @ReactMethod
    fun refreshAccessToken(wwwAuthenticateHeader: String?, promise: Promise) {
        // Same flow as forceRefreshAccessToken, except the WWW-Authenticate header from
        // JavaScript, which may be null, is passed to handle401.
        ApiUtils.handle401(wwwAuthenticateHeader).observeOn(Schedulers.io())
            .subscribe(
                {
                    if (it) {
                        promise.resolve(authenticator.accessToken)
                    } else {
                        promise.resolve(null)
                    }
                },
                {
                    promise.resolve(null)
                },
                {
                }
            )
    }
}
