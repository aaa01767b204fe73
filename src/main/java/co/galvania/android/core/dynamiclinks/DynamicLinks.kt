/*
 * Reads a Firebase Dynamic Link from an Intent and copies its path and query parameters into the
 * caller's SpencerUriBuilder. The lookup is asynchronous, so the result arrives only through
 * onSuccess or onError and never as a return value. The builder is cleared and then changed, so
 * any state it held before the call is lost.
 */
package co.galvania.android.core.dynamiclinks

import android.content.Intent
import android.net.Uri

import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks

object DynamicLinks {
    fun getUriForIntent(spencerUriBuilder: SpencerUriBuilder, intent: Intent, onSuccess: (Uri) -> Unit, onError: (Throwable?) -> Unit) {
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent)
            .addOnSuccessListener {
                // The result and its link can be null, for example when the intent carries no
                // dynamic link, which is why safe calls are used here.
                val deepLink= it?.link
                val deepLinkPath = it?.link?.path

                if (deepLink != null && deepLinkPath != null) {
                    // Clearing first keeps any path or parameters left over from earlier use out
                    // of the built Uri.
                    spencerUriBuilder.clear()
                        .setPath(deepLinkPath)

                    // queryParameterNames is a set and getQueryParameter returns the first value,
                    // so a key repeated in the link is copied with only its first value.
                    deepLink.queryParameterNames.forEach {key ->
                        spencerUriBuilder.setParam(key, deepLink.getQueryParameter(key))
                    }

                    onSuccess(spencerUriBuilder.build())
                } else {
                    // A missing link or path is reported with a null throwable, unlike a failed
                    // lookup, which passes its exception.
                    onError(null)
                }
            }
            .addOnFailureListener { e ->
                onError(e)
            }
    }
}
