package co.galvania.android.core.utils

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.utils.ApplicationUtils
import co.galvania.android.core.api.data.ApplicationDeepLink

import java.util.Collections

class SpencerApplicationUtils {

    companion object {

        /**
         * The deep-link URL is tried first, then a launcher activity of application_id, then the
         * Play Store page for that id. With a null id, nothing opens after the URL fails.
         */
        fun openApp(context: Context, application: ApplicationDeepLink) {
            // try to open the app by url
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(application.url))
            // The check comes first because startActivity throws ActivityNotFoundException when no
            // activity handles the intent.
            if (canOpenIntent(context, intent)) {
                context.startActivity(intent)
            } else {
                ServiceProvider.get(LoggingService::class.java)
                    .log(this, "Failed to resolved an application that can handle ${application.url}")

                // try open by id
                openAppById(context, application.application_id)
            }
        }

        /**
         * Checks whether there is an application that can handle the given intent.
         *
         * @return true if there is, otherwise false
         */
        fun canOpenIntent(context: Context, intent: Intent): Boolean {
            try {
                // resolveActivity returns null when nothing matches. Any exception from the lookup
                // is logged and counted as not openable.
                val resolvedActivity = context.getPackageManager().resolveActivity(intent, 0)
                return resolvedActivity != null
            } catch (e: Exception) {
                ServiceProvider.get(LoggingService::class.java).log(this, e)
            }

            return false
        }

        /**
         * Try to open the app with the given packageId.
         * This method resolved the Intent from the packageManger and opens the app.
         * If this fails as well the app will open the PlayStore to download the corresponding app.
         */
        private fun openAppById(context: Context, app_id: String?) {
            // A null id ends the chain silently, and only the earlier log line records the
            // failure.
            if (app_id != null) {
                val packageIntent: Intent? = fetchIntentForPackageName(context, app_id)
                if (packageIntent != null && canOpenIntent(context, packageIntent)) {
                    context.startActivity(packageIntent)
                } else {
                    /* no app to fall back.. download the app from play store */
                    ApplicationUtils.openAppInPlayStore(context, app_id)
                }
            }
        }

        /**
         * Fetches an intent for an package if there is one.
         * Returns a [Intent] if there could be one fetch from the package manager,
         * otherwise returns null.
         *
         * @param context application context
         * @param packageId the package to open
         */
        private fun fetchIntentForPackageName(
            context: Context,
            packageId: String
        ): Intent? {
            var pkgAppsList: MutableList<ResolveInfo> = arrayListOf()
            var component: ComponentName? = null

            val manager: PackageManager = context.getPackageManager()
            val mainIntent = Intent(Intent.ACTION_MAIN, null)
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER)

            // Only launcher activities are queried, so a package without one yields null and falls
            // through to the Play Store.
            val list = manager.queryIntentActivities(mainIntent, 0)
            for (info in list) {
                if (info.activityInfo.packageName == packageId) {
                    pkgAppsList.add(info)
                }
            }

            // Sorting by label makes the pick stable when a package has several launcher
            // activities. The first one with both names set is used.
            Collections.sort(pkgAppsList, ResolveInfo.DisplayNameComparator(manager))

            for (info in pkgAppsList) {
                val pkgName: String? = info.activityInfo.packageName
                val name: String? = info.activityInfo.name

                if (pkgName != null && name != null) {
                    component = ComponentName(pkgName, name)
                    break
                }
            }

            var intent: Intent? = null

            if (component != null) {
                intent = Intent(Intent.ACTION_MAIN)
                intent.addCategory(Intent.CATEGORY_LAUNCHER)
                // NEW_TASK is needed when context is not an Activity, since startActivity then has
                // no task to join.
                intent.flags = (Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                intent.component = component
            }

            return intent
        }
    }
}
