/*
 * Opens a TLink from native screens or the React Native bridge. Each entry method first records
 * analytics and shows a blocking loading dialog. It then tries the web URL, next an installed app
 * by package id, then an app URI, and otherwise shows an error or an install prompt. Form links
 * instead navigate to the link library detail route. The loadingDialog field is shared by every
 * path: entry methods assign it before openLink runs, successful launches dismiss it through
 * closeDialog, and failures reuse it to show error prompts.
 */
package co.galvania.android.linklibrary

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

import co.galvania.android.core.analytic.SpencerLinkLibraryAnalytics
import co.galvania.android.core.analytic.SpencerLinkLibraryAnalytics.LinkEntryPoint
import co.galvania.android.core.analytic.SpencerLinkLibraryAnalytics.LinkType
import co.galvania.android.core.components.dialog.BlockingDialog
import co.galvania.android.core.extensions.asCoreActivity
import co.galvania.android.core.external.actions.UserCommunication
import co.galvania.android.linklibrary.model.TLink
import co.galvania.android.reactnativebridge.RNHostKeeper

import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.linklibrary.R
import com.facebook.react.bridge.UiThreadUtil

class BridgeCommunication @JvmOverloads constructor(
    private val context: Context,
    private val spencerLinkLibraryAnalytics: SpencerLinkLibraryAnalytics,
    private val routeManager: RouteManager? = null,
    private val spencerUriBuilder: SpencerUriBuilder? = null
) {

    /**
     * Null until an entry method creates it; while null, the error and install prompts and
     * closeDialog silently do nothing because of the safe calls.
     */
    private var loadingDialog: BlockingDialog? = null

    // region private fun showApplicationNotFound()
    private fun showApplicationNotFound() {
        // Posted to the UI thread so the dialog can be updated from whatever thread the link is
        // opened on.
        UiThreadUtil.runOnUiThread {
            loadingDialog?.showError(
                context.getString(R.string.core_alert_external_application_title),
                context.getString(R.string.core_alert_external_application_body),
                context.getString(R.string.core_general_ok),
                null
            )
        }
    }
    // endregion

    // region private fun showSuggestedInstallation()
    private fun showSuggestedInstallation(applicationId: String) {
        UiThreadUtil.runOnUiThread {
            loadingDialog?.showError(
                context.getString(R.string.core_alert_appstore_application_title),
                context.getString(R.string.core_alert_appstore_application_body),
                context.getString(R.string.core_general_cancel),
                context.getString(R.string.core_general_yes)
            ) {
                // Runs only on the positive button: starts installing the package by id, then
                // dismisses the dialog.
                UserCommunication.installApp(context, applicationId)
                closeDialog()
            }
        }
    }
    // endregion

    // region fun closeDialog()
    internal fun closeDialog() {
        loadingDialog?.dismiss()
    }
    // endregion

    // region fun openLinkNative()
    fun openLinkNative(
        link: TLink,
        context: Context,
        entryPoint: LinkEntryPoint = LinkEntryPoint.GLOBAL_SEARCH,
        cardType: String = ""
    ) {

        // Form links return before analytics and the dialog, unlike openLinkBridge, which tracks
        // every link first.
        if (link.isForm()) {
            openLinkForm(context, link)
            return
        }

        // The uppercased link.type is matched against each LinkType value, so "web" and "WEB"
        // compare the same; a type that matches no value is tracked as MOBILE_APPLICATION.
        val linkType = if (LinkType.values().find {
                it.value == link.type.toUpperCase()
            } != null) LinkType.valueOf(link.type.toUpperCase()) else LinkType.MOBILE_APPLICATION

        spencerLinkLibraryAnalytics.trackLink(
            link.id.toString(),
            link.name,
            linkType,
            entryPoint,
            cardType
        )

        // The dialog is created only when the context resolves to a core activity, but openLink
        // below still runs either way.
        context.asCoreActivity()?.let {
            loadingDialog =
                BlockingDialog.createInstance(
                    it.getString(R.string.core_loading_external_application)
                        .replace("{{application-name}}", link.name),
                    false
                )
            loadingDialog?.showLoading()
            loadingDialog?.show(it.supportFragmentManager, "LinkNative")
        }
        // Launching uses the constructor context, not the context parameter, so the activity given
        // here only hosts the dialog.
        openLink(link)
    }
    // endregion

    // region fun openLinkBridge()
    fun openLinkBridge(link: TLink) {

        val linkType = if (LinkType.values().find {
                it.value == link.type.toUpperCase()
            } != null) LinkType.valueOf(link.type.toUpperCase()) else LinkType.MOBILE_APPLICATION

        spencerLinkLibraryAnalytics.trackLink(
            link.id.toString(),
            link.name,
            linkType,
            LinkEntryPoint.OVERVIEW,
            ""
        )

        // With no current activity, neither the form check nor the dialog happens, and a form link
        // also falls through to openLink.
        RNHostKeeper.currentAppCompatActivity?.let {
            if (link.isForm()) {
                openLinkForm(it, link)
                // This return is non-local out of the inline let, so openLinkBridge ends here
                // without calling openLink.
                return
            }

            loadingDialog =
                BlockingDialog.createInstance(
                    it.getString(R.string.core_loading_external_application)
                        .replace("{{application-name}}", link.name),
                    false
                )
            loadingDialog?.showLoading()
            loadingDialog?.show(it.supportFragmentManager, "LinkBridge")
        }
        openLink(link)
    }
    // endregion

    // region private fun openLinkForm()
    private fun openLinkForm(context: Context, link: TLink) {
        // Navigation needs a core activity and both optional constructor arguments; if any is
        // missing, the form link is silently ignored.
        context.asCoreActivity()?.let { ctx ->
            if (routeManager != null && spencerUriBuilder != null) {
                routeManager.navigate(
                    ctx,
                    spencerUriBuilder
                        .clear()
                        .setPath("module_linklibrary/detail")
                        .setParam("id", link.id.toString())
                        .build()
                )
            }
        }
    }
    // endregion

    // region private fun openLink()
    private fun openLink(link: TLink) {
        // openWebLink returns Unit, so the elvis branch runs only when web_url is null, blank or
        // has no app that can handle it.
        link.web_url?.takeIf {
            // The web URL wins only if it is non-blank and some installed activity can handle it;
            // otherwise app launching is tried.
            it.isNotBlank() &&
                Intent(Intent.ACTION_VIEW, Uri.parse(it)).resolveActivity(context.packageManager) != null
        }?.let { openWebLink(it) } ?: openApplicationLink(link)
    }
    // endregion

    // region private fun openApplicationLink()
    private fun openApplicationLink(link: TLink) {
        // The non-local returns give priority to application_id over application_uri: a link with
        // both opens by package id.
        link.application_id?.takeIf { it.isNotBlank() }?.let {
            openAppWithId(it)
            return
        }
        link.application_uri?.takeIf { it.isNotBlank() }?.let {
            openAppWithUri(it)
            return
        }
        showApplicationNotFound()
    }
    // endregion

    // region private fun openWebLink()
    private fun openWebLink(url: String) {
        Intent(Intent.ACTION_VIEW).apply {
            // NEW_TASK is needed because the stored context may not be an Activity, and starting
            // an activity from such a context requires it.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            data = Uri.parse(url)
        }.also {
            context.startActivity(it)
            closeDialog()
        }
    }
    // endregion

    // region private fun openAppWithId()
    private fun openAppWithId(applicationId: String) {
        if (appIsInstalled(applicationId)) {
            val packageManager = context.packageManager
            // A package without a launch intent starts nothing, but the dialog is still closed.
            packageManager.getLaunchIntentForPackage(applicationId)?.also { context.startActivity(it) }
            closeDialog()
        } else {
            // A missing or unknown package leads to the install prompt instead of an error.
            showSuggestedInstallation(applicationId)
        }
    }
    // endregion

    // region private fun openAppWithUri()
    private fun openAppWithUri(applicationUri: String) {
        Intent(Intent.ACTION_VIEW)
            .apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                data = Uri.parse(applicationUri)
            }
            .takeIf {
                // Checking resolveActivity first means a URI no app handles shows the not-found
                // error instead of starting an intent nothing can receive.
                it.resolveActivity(context.packageManager) != null
            }
            ?.also {
                context.startActivity(it)
                closeDialog()
            } ?: showApplicationNotFound()
    }
    // endregion

    // region private fun appIsInstalled(package)
    private fun appIsInstalled(applicationId: String?): Boolean {
        // Null or blank ids count as not installed, and NameNotFoundException from the package
        // lookup means the package is absent.
        return if (applicationId.isNullOrBlank()) false else try {
            context.packageManager.getPackageInfo(applicationId, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
    // endregion
}
