/*
 * Receives authentication redirects and forwards each one by the URI's last path segment:
 * end-session goes to LogoutResponseHandler, magic-link stores the code and opens the entry
 * screen, and anything else goes to AppAuth's RedirectUriReceiverActivity with the same data.
 */
package co.galvania.android.core.authentication.redirecthandlers

import android.content.Intent
import android.os.Bundle

import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.app.EntryActivity
import co.galvania.android.core.authentication.Authenticator

import net.openid.appauth.RedirectUriReceiverActivity

import org.koin.android.ext.android.getKoin

class AuthenticationRedirectActivity : CoreActivity() {

    val authenticator by lazy { getKoin().rootScope.get<Authenticator>() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val routePath = intent
                .data
                ?.lastPathSegment

        val activity = when(routePath) {
            "end-session" -> LogoutResponseHandler.create(context = this)
            "magic-link" -> handleMagicLink()

            else -> Intent(this, RedirectUriReceiverActivity::class.java)
                    .setData(intent.data)
        }

        startActivity(activity)
        // Finishing right after starting the target keeps this pass-through activity off the back
        // stack.
        finish()

    }

    fun handleMagicLink(): Intent {
        val magicCode = intent.data?.getQueryParameter("magic-code")

        // Without a magic-code parameter the entry screen still opens, but nothing is stored.
        if (magicCode != null) {
            authenticator.setMagicCodeValue(magicCode)

        }


        return EntryActivity.createIntent(context = this)
    }

    override fun getScreenName(): String = "AuthenticationRedirectActivity"
}
