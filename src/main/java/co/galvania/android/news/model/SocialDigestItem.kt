/*
 * Holds one social feed entry: its source network, image strings, app deep links and last update
 * time.
 */
package co.galvania.android.news.model

import co.galvania.android.core.api.data.ApplicationDeepLink

import org.joda.time.DateTime

data class SocialDigestItem constructor(
    val id: String,
    val type: SocialSource,
    val images: List<String>,
    val applicationDeepLinks: List<ApplicationDeepLink>,
    val updatedAt: DateTime
)
