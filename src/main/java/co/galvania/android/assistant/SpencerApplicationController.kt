/*
 * Configures the assistant app on top of RNApplicationController. It reports fixed release and
 * prod build values and registers SpencerAssistantAppDI as its module list. After the base
 * onCreate, it logs the app name with the version name and code read from the package manager.
 */
package co.galvania.android.assistant

import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import co.galvania.android.assistant.data.SpencerAssistantAppDI
import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.reactnativebridge.RNApplicationController

class SpencerApplicationController : RNApplicationController() {

    override val buildType: String get() = "release"

    override val environment: String get() = "prod"

    override val versionName: String get() = version

    override fun onCreate() {
        super.onCreate()

        // The version is logged only after super.onCreate, so the base controller's startup runs
        // first.
        loadVersion()
    }

    override val applicationDIs: List<ModuleDIProvider> get() = listOf(
        SpencerAssistantAppDI
    )

    val versionCodeString: String
        get() {
            return try {
                // From API 28 (P) it reads the long version code, and older releases fall back to
                // the int versionCode. A failed lookup yields an empty string.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    packageManager.getPackageInfo(packageName, 0).longVersionCode.toString()
                } else {
                    packageManager.getPackageInfo(packageName, 0).versionCode.toString()
                }
            } catch (e: PackageManager.NameNotFoundException) {
                ""
            }
        }

    val versionNameString: String
        get() {
            return try {
                packageManager.getPackageInfo(packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                ""
            }
        }

    private fun loadVersion() {
        // The log line reads like "Name - v1.2 (7)" under the tag VERSION, with empty parts if a
        // lookup failed.
        Log.i("VERSION","${getString(R.string.app_name)} - v$versionNameString ($versionCodeString)")
    }
}
