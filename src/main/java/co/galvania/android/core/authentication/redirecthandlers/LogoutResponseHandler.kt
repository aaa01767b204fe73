/*
 * Activity reached from the end-session redirect that reports true through the shared onResponse
 * callback and then finishes. Whoever waits for logout must assign that mutable companion callback
 * before the redirect arrives.
 */
package co.galvania.android.core.authentication.redirecthandlers

import android.content.Context
import android.content.Intent
import android.os.Bundle

import co.galvania.android.core.app.CoreActivity

import kotlinx.coroutines.launch

class LogoutResponseHandler : CoreActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        launch {
            onResponse(true)
            finish()
        }
    }

    override fun getScreenName(): String? = null

    companion object {

        var onResponse: suspend (Boolean) -> Unit = {}

        @JvmStatic
        fun create(context: Context) =
                Intent(context, LogoutResponseHandler::class.java)
    }
}
