/*
 * Describes identity provider settings read with Gson, which maps the snake_case JSON keys onto
 * the fields; clientId reads through to the mobile entry of clientIds.
 */
package co.galvania.android.core.app.publicconfig.models

import com.google.gson.annotations.SerializedName

data class PublicIdentityConfig(
    @SerializedName("issuer_url")
    val issuerUrl: String,

    @SerializedName("client_ids")
    val clientIds: PublicIdentityClientIdsConfig,

    val scopes: List<String> = listOf(),

    @SerializedName("client_auth_method")
    val clientAuthMethod: String,

    @SerializedName("include_refresh_token")
    val includeRefreshToken: Boolean = false
) {
    val clientId: String
        get() = clientIds.mobile

    /**
     * Compares only the issuer URL, client id and scopes, ignoring the auth method and refresh
     * flag, and returns false when obj is not a PublicIdentityConfig.
     */
    fun isEqual(obj: Any): Boolean {
        val config = obj as? PublicIdentityConfig
        return config?.let { rhs ->
           issuerUrl == rhs.issuerUrl && clientId == rhs.clientId && scopes == rhs.scopes
        } ?: false
    }
}
