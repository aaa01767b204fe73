/*
 * Gson response that pairs a PushSubscription array with links read from "_links". Its equals and
 * hashCode compare the array element by element, in order.
 */
package com.obravia.android.spencer.core.push.api.response

import co.galvania.android.core.api.data.Links
import com.obravia.android.spencer.core.push.model.PushSubscription
import com.google.gson.annotations.SerializedName

data class PushApiSubscriptionResponse(
    var data: Array<PushSubscription>,
    @SerializedName(LINKS)
    var links: Links
) {
    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PushApiSubscriptionResponse

        if (!data.contentEquals(other.data)) return false
        if (links != other.links) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the array's content hash with the links hash, so two responses that equals
        // treats as equal also get equal hash codes.
        return data.contentHashCode() * 31 + links.hashCode()
    }

    companion object {
        private const val LINKS = "_links"
    }
}
