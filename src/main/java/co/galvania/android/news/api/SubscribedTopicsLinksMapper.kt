/*
 * Returns the _links object of a subscribed-topics ApiResponse, ignoring its data list.
 */
package co.galvania.android.news.api

import co.galvania.android.core.api.data.ApiResponse
import co.galvania.android.core.api.data.Links

import io.reactivex.functions.Function

object SubscribedTopicsLinksMapper : Function<ApiResponse, Links>
{
    override fun apply(it: ApiResponse): Links = it._links
}
