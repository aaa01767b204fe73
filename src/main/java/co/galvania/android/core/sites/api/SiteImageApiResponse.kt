/*
 * Holds one site image from the API, with its priority and an optional caption.
 */
package co.galvania.android.core.sites.api

import co.galvania.android.core.sites.model.SiteImage

data class SiteImageApiResponse(
    val id: String,
    val priority: Int,
    val image: SiteImage,
    val caption: String?
)
