package co.galvania.android.core.version

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import co.selrania.android.kotlin.getPackageInfo

/**
 * Reset device registered in sns when updating app, if version name is "1.6.0"
 */
class PackageReplacedReceiver : BroadcastReceiver() {

    private val KEY_ENDPOINT_ARN = "ENDPOINT_ARN"

    private val KEY_NAME_PREFS = "core_prefs_push_config"
    private val NAME_PUSH_CATEGORIES = "core_pref_pushes"
    private val KEY_KNOWN_CATEGORIES = "KNOWN_CATEGORIES"

    override fun onReceive(context: Context?, intent: Intent?) {
        val replaced = Intent.ACTION_MY_PACKAGE_REPLACED
        // Only the update of this app's own package triggers the reset; any other action is
        // ignored.
        if (replaced != intent?.action) {
            return
        }
        context?.let { it ->
            val version = it.getPackageInfo()?.versionName
            val isVersion160 = version == "1.6.0"
            val isSPEDeme = context.packageName.startsWith("co.galvania.deme")
            // Both must hold: versionName exactly "1.6.0" and a package under co.galvania.deme. The
            // two keys sit in separate preference files, so each file is edited.
            if (isVersion160 && isSPEDeme) {
                it
                    .getSharedPreferences(KEY_NAME_PREFS, Context.MODE_PRIVATE)
                    .edit()
                    .remove(KEY_ENDPOINT_ARN)
                    .apply()
                it
                    .getSharedPreferences(NAME_PUSH_CATEGORIES, Context.MODE_PRIVATE)
                    .edit()
                    .remove(KEY_KNOWN_CATEGORIES)
                    .apply()
            }
        }
    }
}
