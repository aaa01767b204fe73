/*
 * Outcome of the browser authorization step, built by LoginResponseHandler from its intent: an
 * AppAuth response, or a failure with a possibly null exception.
 */
package co.galvania.android.core.authentication.authenticator.models

import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationResponse

sealed class BrowserAuthorizationState {
    class Success(val response: AuthorizationResponse) : BrowserAuthorizationState()
    class Failure(val exception: AuthorizationException?) : BrowserAuthorizationState()
}
