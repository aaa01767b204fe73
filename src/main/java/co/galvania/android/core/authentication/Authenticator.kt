/*
 * Declares an authentication contract with token access, login, logout and token refresh; logout
 * and refresh each come in both coroutine and RxJava Single forms, while login reports its result
 * through a callback instead of a return value.
 */
package co.galvania.android.core.authentication

import android.content.Context

import co.galvania.android.core.authentication.authenticator.models.AuthenticatorLoginResult

import io.reactivex.Single

interface Authenticator {
    var accessToken: String
    val hasFreshToken: Boolean
    fun clear(keepState: Boolean = false)
    suspend fun performAuthentication(context: Context, onDone: (AuthenticatorLoginResult) -> Unit)
    suspend fun performLogout(context: Context): Boolean
    fun performLogoutRx(context: Context): Single<Boolean>
    suspend fun refreshToken(context: Context): Boolean
    fun refreshTokenRx(context: Context): Single<Boolean>
    fun setMagicCodeValue(magicCodeValue: String)
}
