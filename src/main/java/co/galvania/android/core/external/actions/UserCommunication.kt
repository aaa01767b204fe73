/*
 * Opens another app to call, e-mail or text a contact or to show an app's store page, by building
 * an ACTION_VIEW intent with a tel, mailto, smsto or web URI. Each public method passes its intent
 * through resolvable, adds FLAG_ACTIVITY_NEW_TASK and hands it to startActivitySafe. If the
 * context is null or no app can handle the URI, nothing happens.
 */
package co.galvania.android.core.external.actions

import android.content.Context
import android.content.Intent
import android.net.Uri

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService

/**
 * Util-Object for communicating with user outside the app by starting
 * a view intent.
 *
 */
object UserCommunication {

    fun makeCall(context: Context?, phone: String) {
        resolvable(Intent(Intent.ACTION_VIEW, Uri.parse("tel:$phone")), context)?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)?.let {
            startActivitySafe(context, it)
        }

    }

    fun sendEmail(context: Context?, mail: String) {
        resolvable(Intent(Intent.ACTION_VIEW, Uri.parse("mailto:$mail")),context)?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)?.let {
            startActivitySafe(context, it)
        }
    }

    fun sendSms(context: Context?, phone: String) {
        resolvable(Intent(Intent.ACTION_VIEW, Uri.parse("smsto:$phone")), context)?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)?.let {
            startActivitySafe(context, it)
        }
    }

    fun installApp(context: Context?, applicationId: String) {
        resolvable(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$applicationId")), context)?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)?.let {
            startActivitySafe(context, it)
        }
    }

    /**
     * Returns the intent only when the package manager finds an activity for it; a null context or
     * package manager also yields null, so the callers' ?.let chain skips the start.
     */
    private fun resolvable(candidate: Intent, context: Context?): Intent? {
        context?.packageManager?.let { packageManager ->
            return candidate.takeIf { candidate.resolveActivity(packageManager) != null }
        } ?: return null
    }

    /**
     * Any exception from startActivity is logged together with the context and not rethrown.
     */
    private fun startActivitySafe(context: Context?, intent: Intent) {
        try {
            context?.startActivity(intent)
        } catch (e: Exception) {
            ServiceProvider.get(LoggingService::class.java).log(context, e)
        }
    }
}
