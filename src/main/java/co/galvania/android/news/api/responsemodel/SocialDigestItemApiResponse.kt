/*
 * One social digest item with a string id and type, image links, deep links and a Joda DateTime
 * update time.
 */
package co.galvania.android.news.api.responsemodel

import co.galvania.android.core.api.data.ApplicationDeepLink
import co.galvania.android.core.api.data.HrefLink
import org.joda.time.DateTime

data class SocialDigestItemApiResponse(

        val id: String,
        val type: String,
        val images: List<HrefLink>,
        val deep_links: List<ApplicationDeepLink>,
        val updated_at: DateTime

)
