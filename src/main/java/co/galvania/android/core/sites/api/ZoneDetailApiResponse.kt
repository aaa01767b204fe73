/*
 * Maps a zone detail API response to the Zone model, converting the site held in its proxy with
 * toSite.
 */
package co.galvania.android.core.sites.api

import co.galvania.android.core.api.hateoas.HateosPropertyProxy
import co.galvania.android.core.sites.model.Zone

data class ZoneDetailApiResponse(
    val id: String,
    val name: String,
    val site: HateosPropertyProxy<SiteDetailApiResponse>
) {

    fun toZone() = Zone(id, name, site.value.toSite())

}
