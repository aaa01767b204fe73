package co.galvania.android.core.sites.api

/**
 * POST-body for the sites API.
 */
data class SiteApiPostBody(val id: String)
