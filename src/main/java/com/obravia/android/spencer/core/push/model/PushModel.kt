/*
 * Holds a push's title, body and extra string data, with a link derived from its "url" entry.
 */
package com.obravia.android.spencer.core.push.model

import android.net.Uri

data class PushModel(
        var title: String,
        var body: String,
        var extraData: Map<String, String>?
) {
    /**
     * Computed once on first read, so later changes to extraData are not reflected. It is null
     * when extraData or its "url" entry is missing. Each ", " becomes "&", so "x?a=1, b=2" parses
     * as "x?a=1&b=2".
     */
    val uri: Uri? by lazy {
        val text = extraData?.get("url")?.replace(", ", "&")
        if (text != null) Uri.parse(text) else null
    }
}
