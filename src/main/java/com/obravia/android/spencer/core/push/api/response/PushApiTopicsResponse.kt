/*
 * Gson response that pairs a Category array with links read from "_links", and compares the array
 * by its contents.
 */
package com.obravia.android.spencer.core.push.api.response

import co.galvania.android.core.api.data.Links
import com.google.gson.annotations.SerializedName

data class PushApiTopicsResponse(
    var data: Array<Category>,
    @SerializedName(LINKS)
    var links: Links
) {
    // Arrays are compared by content, not by reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PushApiTopicsResponse

        if (!data.contentEquals(other.data)) return false
        if (links != other.links) return false

        return true
    }

    override fun hashCode(): Int {
        // contentHashCode makes arrays with equal contents hash the same, which the array's
        // default hashCode would not.
        return data.contentHashCode() * 31 + links.hashCode()
    }

    companion object {
        private const val LINKS = "_links"
    }
}
