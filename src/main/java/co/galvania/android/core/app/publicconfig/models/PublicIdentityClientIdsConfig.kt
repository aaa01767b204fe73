/*
 * Holds the mobile client id that PublicIdentityConfig.clientId returns.
 */
package co.galvania.android.core.app.publicconfig.models

data class PublicIdentityClientIdsConfig (
    val mobile: String
)
