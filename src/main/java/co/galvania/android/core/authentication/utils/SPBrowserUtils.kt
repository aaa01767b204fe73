/*
 * Opens a URI in an external browser chosen through AppAuth's BrowserSelector, using a matcher
 * that depends on the device. On Honeywell hardware any browser is accepted; elsewhere only
 * Chrome, Firefox, Samsung or a signature-checked Huawei browser qualifies. When nothing matches,
 * the intent is left unpinned, so the system resolves it.
 */
package co.galvania.android.core.authentication.utils

import android.content.Context
import android.content.Intent
import android.net.Uri

import co.galvania.android.core.utils.DeviceInfoUtils

import net.openid.appauth.browser.AnyBrowserMatcher
import net.openid.appauth.browser.BrowserMatcher
import net.openid.appauth.browser.BrowserSelector
import net.openid.appauth.browser.BrowserWhitelist
import net.openid.appauth.browser.VersionedBrowserMatcher

class SPBrowserUtils {
    companion object {
        /**
         * Both the package name and a signing-certificate hash must agree, so another app reusing
         * this package name does not match.
         */
        private val huaweiBrowser = BrowserMatcher { descriptor ->
            (descriptor.packageName == "com.huawei.browser") &&
                    descriptor.signatureHashes.contains("OOzdSEud0D3ocrJZnneyTsxFgkMlYaQEp4A6gX-j4DBVe7Lecf_KLydHcjA6Q0apfZUcFGIK1UqAwcl8cd6I8w==")
        }

        val browserMatcher: BrowserMatcher
            get() {
                if (DeviceInfoUtils.runningOnHoneywell) {
                    return AnyBrowserMatcher.INSTANCE
                } else {
                    return BrowserWhitelist(
                            VersionedBrowserMatcher.CHROME_BROWSER,
                            VersionedBrowserMatcher.FIREFOX_BROWSER,
                            VersionedBrowserMatcher.SAMSUNG_BROWSER,
                            huaweiBrowser)
                }
            }

        fun openInBrowser(context: Context, uri: Uri) {
            val selectedBrowser = BrowserSelector.select(context, browserMatcher)

            val intent = Intent(Intent.ACTION_VIEW, uri)
            // NEW_TASK lets startActivity succeed when the context is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

            if (selectedBrowser != null) {
                intent.`package` = selectedBrowser!!.packageName
            }
            context.startActivity(intent)
        }
    }
}
