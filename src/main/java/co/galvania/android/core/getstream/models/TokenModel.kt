/*
 * Holds a token response that Gson parses from snake_case JSON keys. Every field is nullable, so a
 * key missing from the JSON leaves its property null.
 */
package co.galvania.android.core.getstream.models

import com.google.gson.annotations.SerializedName

data class TokenModel(
    @field:SerializedName("token")
    val accessToken: String?,
    @field:SerializedName("expires_in")
    val expiresIn: Int?,
    @field:SerializedName("expires_at")
    val expiresAt: Double?,
    @field:SerializedName("group_slug")
    val groupSlug: String?,
    @field:SerializedName("feed_slug")
    val feedSlug: String?,
    @field:SerializedName("feed_id")
    val feedId: String?
)
