/*
 * Declares storage for an AppAuth AuthState that is updated from either an authorization response
 * or a token response, together with any error, with the service configuration passed alongside
 * each update.
 */
package co.galvania.android.core.authentication.authenticator

import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.TokenResponse

interface AuthenticatorStorage {
    fun updateState(authResponse: AuthorizationResponse?, authException: AuthorizationException?, serviceConfiguration: AuthorizationServiceConfiguration)
    fun updateState(tokenResponse: TokenResponse?, authException: AuthorizationException?, serviceConfiguration: AuthorizationServiceConfiguration)
    fun getState(): AuthState?
    fun setState(state: AuthState?)
    /**
     * keepState defaults to false; what the flag keeps is left to each implementation.
     */
    fun clear(keepState: Boolean = false)
}
