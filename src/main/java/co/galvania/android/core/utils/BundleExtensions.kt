/*
 * Adds a Bundle lookup that yields null when the key is absent.
 */
package co.galvania.android.core.utils

import android.os.Bundle

fun Bundle.getOrNull(key: String): Any? {
    return if (containsKey(key)) {
        get(key)
    } else {
        null
    }
}
