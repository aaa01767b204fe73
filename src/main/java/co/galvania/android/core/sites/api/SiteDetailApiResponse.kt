/*
 * Holds one site-details response and turns it into a Site model, converting image entries into
 * Images.Image values ordered by priority and mapping the type string through SiteType.parse.
 */
package co.galvania.android.core.sites.api

import co.galvania.android.core.image.Images
import co.galvania.android.core.sites.model.Site
import co.galvania.android.core.sites.model.SiteType

/**
 * Api response containing information about the site details.
 */
data class SiteDetailApiResponse(val id: String,
                                 val name: String,
                                 val address: String,
                                 val phone: String?,
                                 val email: String?,
                                 val latitude: Double,
                                 val longitude: Double,
                                 val radius: Double?,
                                 val images: List<SiteImageApiResponse>?,
                                 val default: Boolean,
                                 val fallback_image: SiteImageApiResponse,
                                 val type: String,
                                 val location_tracking: Boolean) {

    fun toSite() : Site {
        // A null images list becomes an empty list; sortedBy is ascending and stable, so
        // priorities 3, 1, 2 come out as 1, 2, 3, and entries with equal priority keep their
        // response order.
        val sortedImages = images?.sortedBy { it.priority }
                .orEmpty()
                .map { Images.Image(it.image.href, it.caption, it.priority) }
        // The fallback image is non-null in this type and is converted the same way, but it is
        // kept apart from the sorted list.
        val fallbackImage = Images.Image(fallback_image.image.href, fallback_image.caption, fallback_image.priority)

        // Arguments are passed positionally, so their order must match the Site constructor; the
        // nullable radius is passed through unchanged.
        return Site(id,
                name,
                address,
                email,
                phone,
                latitude,
                longitude,
                radius,
                Images(sortedImages),
                default,
                fallbackImage,
                SiteType.parse(type),
                location_tracking)
    }
}
