/*
 * On any response, sets likedByUser on the captured NewsItem and returns that same, mutated
 * instance.
 */
package co.galvania.android.news.api

import co.galvania.android.news.model.NewsItem

import io.reactivex.functions.Function

import retrofit2.Response

class LikedNewsItemMapper(private val newsItem: NewsItem) : Function<Response<Void>, NewsItem>
{
    override fun apply(it: Response<Void>): NewsItem = newsItem.apply { likedByUser = true }
}
