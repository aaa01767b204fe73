/*
 * Passes validity reports from page JavaScript to an optional callback, which runs on a WebView
 * background thread.
 */
package co.galvania.android.core.forms.form

import android.webkit.JavascriptInterface

class SpencerFormApiBridge {

    var formValidityCallback: ((isValid: Boolean) -> Unit)? = null

    @JavascriptInterface
    fun formValid(isValid: Boolean) {
        formValidityCallback?.invoke(isValid)
    }
}
