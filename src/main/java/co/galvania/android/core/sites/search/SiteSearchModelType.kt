/*
 * Supplies the site search model type, pairing a fixed type key string with SiteDetailApiResponse.
 */
package co.galvania.android.core.sites.search

import co.galvania.android.core.search.api.SearchModelType
import co.galvania.android.core.sites.api.SiteDetailApiResponse

class SiteSearchModelType {
    companion object {
        /**
         * Each call builds a new instance.
         */
        fun SITE(): SearchModelType =
            SearchModelType("spencer_facility.entity.site", SiteDetailApiResponse::class.java)
    }
}
