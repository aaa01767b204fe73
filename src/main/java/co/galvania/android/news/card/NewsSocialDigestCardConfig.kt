/*
 * Carries what a social digest card shows: image strings, an optional deep link, an update time
 * and a social source.
 */
package co.galvania.android.news.card

import co.galvania.android.core.api.data.ApplicationDeepLink
import co.galvania.android.news.model.SocialSource
import org.joda.time.DateTime

data class NewsSocialDigestCardConfig(
    val images: List<String>,
    val applicationDeepLink: ApplicationDeepLink?,
    val updatedAt: DateTime,
    val source: SocialSource
)
