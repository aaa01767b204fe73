/*
 * Root of the public configuration, holding only the identity settings.
 */
package co.galvania.android.core.app.publicconfig.models

data class PublicConfig(
    val identity: PublicIdentityConfig
)
