/*
 * Wraps one site image as just its href string.
 */
package co.galvania.android.core.sites.model

data class SiteImage (
    val href: String
)
