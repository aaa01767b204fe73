/*
 * Login outcomes: success carries the user id, and failures split general flow errors from AppAuth
 * authorization errors, either possibly without an exception.
 */
package co.galvania.android.core.authentication.authenticator.models

import net.openid.appauth.AuthorizationException

sealed class AuthenticatorLoginResult {

    class Successful(val userId: String) : AuthenticatorLoginResult()

    class FlowException(val exception: Exception?) : AuthenticatorLoginResult()

    class AuthenticationException(val exception: AuthorizationException?) : AuthenticatorLoginResult()
}
