/*
 * Pairs a subscription name with its subscribed flag, read from the JSON key "is_subscribed" and
 * false by default.
 */
package com.obravia.android.spencer.core.push.model

import com.google.gson.annotations.SerializedName

data class PushSubscription(
        var name: String,
        @SerializedName(IS_SUBSCRIBED) val isSubscribed: Boolean = false
) {

    companion object {
        private const val IS_SUBSCRIBED = "is_subscribed"
    }

}
