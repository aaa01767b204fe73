/*
 * Converts a topic API response into a NewsTopic; site comes from toSite on the site's value and
 * stays null when site or value is null.
 */
package co.galvania.android.news.api

import co.galvania.android.news.api.responsemodel.NewsTopicApiResponse
import co.galvania.android.news.model.NewsTopic

import io.reactivex.functions.Function

object TopicDetailMapper : Function<NewsTopicApiResponse, NewsTopic>
{
    override fun apply(it: NewsTopicApiResponse): NewsTopic =
        NewsTopic(id = it.id, name = it.name, site = it.site?.value?.toSite(), sortPosition = it.position, is_default = it.is_default, canUnsubscribe = it.can_unsubscribe)
}
