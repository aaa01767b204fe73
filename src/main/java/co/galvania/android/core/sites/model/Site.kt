/*
 * Holds one site's details: name, address, optional email and phone, coordinates with an optional
 * radius, optional images with a required fallback image, its type and a tracking flag.
 */
package co.galvania.android.core.sites.model

import co.galvania.android.core.image.Images

data class Site(
    val id: String,
    val name: String,
    val address: String,
    val email: String?,
    val phone: String?,
    val latitude: Double,
    val longitude: Double,
    val radius: Double?,
    val siteImages: Images?,
    val default: Boolean,
    val fallbackImage: Images.Image,
    val type: SiteType,
    val isLocationTrackingEnabled: Boolean
)
