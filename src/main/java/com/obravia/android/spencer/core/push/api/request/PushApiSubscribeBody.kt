/*
 * Gson request body whose single boolean is sent under the JSON key "is_subscribed".
 */
package com.obravia.android.spencer.core.push.api.request

import com.google.gson.annotations.SerializedName

data class PushApiSubscribeBody(
    @SerializedName(IS_SUBSCRIBED)
    var isSubscribed: Boolean
) {
    companion object {
        private const val IS_SUBSCRIBED = "is_subscribed"
    }
}
