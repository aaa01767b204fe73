/*
 * Pairs a zone's id and name with its whole owning Site.
 */
package co.galvania.android.core.sites.model

data class Zone(
    val id: String,
    val name: String,
    val site: Site
)
