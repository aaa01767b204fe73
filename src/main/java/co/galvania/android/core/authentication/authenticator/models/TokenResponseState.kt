/*
 * Outcome of a token request: success holds the AppAuth token response, while three failure kinds,
 * told apart only by their type, each carry a possibly null AuthorizationException.
 */
package co.galvania.android.core.authentication.authenticator.models

import net.openid.appauth.AuthorizationException
import net.openid.appauth.TokenResponse

sealed class TokenResponseState {
    class Success(val tokenResponse: TokenResponse) : TokenResponseState()
    class Failed(val exception: AuthorizationException?) : TokenResponseState()
    class NetworkError(val exception: AuthorizationException?) : TokenResponseState()
    class ServerError(val exception: AuthorizationException?) : TokenResponseState()
}
