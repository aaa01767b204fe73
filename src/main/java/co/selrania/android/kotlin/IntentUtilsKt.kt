/*
 * Formats an intent's extras as a text block for debugging: a dashed divider and a "key -> value"
 * line per key, then a closing line of equals signs.
 */
package co.selrania.android.kotlin

import android.content.Intent

@Deprecated(
        message = "Please use the November Five Utils Library",
        replaceWith = ReplaceWith("dumpExtras()", "co.selrania.android.utils.kotlin.dumpExtras")
)
fun Intent.dumpExtras(): String {
    // Missing or empty extras give an empty string with no closing line.
    val extras = extras ?: return ""
    if (extras.isEmpty) return ""

    val stringBuilder: StringBuilder = StringBuilder()
    for (key: String in extras.keySet()) {
        stringBuilder.append("--------")
        stringBuilder.appendln()
        stringBuilder.append(key)
        stringBuilder.append(" -> ")
        // Values are appended as Any?, so a null value prints as "null".
        stringBuilder.append(extras.get(key))
        stringBuilder.appendln()
    }
    stringBuilder.append("==================================")
    stringBuilder.appendln()
    return stringBuilder.toString()
}
