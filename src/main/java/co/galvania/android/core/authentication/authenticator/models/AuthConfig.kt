/*
 * Builds the redirect settings for an authorization flow, deriving both callback URIs from one
 * routing scheme so that the redirect handler can tell them apart by their last path segment.
 */
package co.galvania.android.core.authentication.authenticator.models

import android.net.Uri

class AuthConfig private constructor(internal val redirectUri: Uri,
                                     internal val endSessionRedirectUri: Uri,
                                     internal val clientSecret: String?) {

    internal val asAdditionalParameters: Map<String, String> = mapOf()

    companion object {

        @Throws(IllegalArgumentException::class)
        @JvmStatic
        fun init(routingScheme: String,
                 clientSecret: String?): AuthConfig {
            val redirect = Uri.parse("$routingScheme://authentication/authorization-token")
            val endSession = Uri.parse("$routingScheme://authentication/end-session")
            return AuthConfig(redirect, endSession, clientSecret)
        }
    }
}
