/*
 * Ends the browser login step by reading AppAuth's authorization response or exception from the
 * launching intent. It wraps the result in BrowserAuthorizationState, passes it to the shared
 * onResponse callback, and then finishes. The callback is a mutable companion field, so it must be
 * assigned before this activity starts, or the empty default drops the result.
 */
package co.galvania.android.core.authentication.redirecthandlers

import android.content.Context
import android.content.Intent
import android.os.Bundle

import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.authentication.authenticator.models.BrowserAuthorizationState

import kotlinx.coroutines.launch

import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationResponse

class LoginResponseHandler : CoreActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val response = AuthorizationResponse.fromIntent(intent)
        val exception = AuthorizationException.fromIntent(intent)
        launch {
            // A missing response counts as a failure even when the exception is also null.
            if (response != null)
                onResponse(BrowserAuthorizationState.Success(response))
            else
                onResponse(BrowserAuthorizationState.Failure(exception))
            finish()
        }
    }

    override fun getScreenName(): String? = null

    companion object {

        var onResponse: suspend (BrowserAuthorizationState) -> Unit = {}

        @JvmStatic
        fun create(context: Context) =
            Intent(context, LoginResponseHandler::class.java)
                    .apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
    }
}
