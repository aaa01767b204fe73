/*
 * Holds one news topic's id, name, position, default and unsubscribe flags, and a nullable proxy
 * to its site's details.
 */
package co.galvania.android.news.api.responsemodel

import co.galvania.android.core.api.hateoas.HateosPropertyProxy
import co.galvania.android.core.sites.api.SiteDetailApiResponse

data class NewsTopicApiResponse(

        val id: Int,
        val name: String,
        val site: HateosPropertyProxy<SiteDetailApiResponse>?,
        val position: Int,
        val is_default: Boolean,
        val can_unsubscribe: Boolean

)
