/*
 * String helpers that strip trailing zeros from decimal text and fill in an app-name placeholder.
 */
package co.galvania.android.core.utils

import android.content.Context
import co.selrania.android.spencer.core.R

fun String.trimTrailingZeros(): String {
    // Only strings containing a dot are trimmed, so "100" stays as it is, "12.500" becomes "12.5"
    // and "3.000" becomes "3".
    return if (this.indexOf(".") >= 0) {
        this.replace("0*$".toRegex(), "")
            .replace("\\.$".toRegex(), "")
    } else {
        this
    }
}

fun String.replaceAppName(context: Context): String {
    // Only the first occurrence of the placeholder is replaced.
    return replaceFirst("{{app_name}}", context.getString(R.string.app_name_internal))

}
