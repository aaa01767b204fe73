/*
 * Maps a comment API response to a NewsItemComment from its content, user value and updated_at, in
 * that positional order.
 */
package co.galvania.android.news.api

import co.galvania.android.news.api.responsemodel.NewsItemCommentApiResponse
import co.galvania.android.news.model.NewsItemComment

import io.reactivex.functions.Function

object CommentMapper : Function<NewsItemCommentApiResponse, NewsItemComment>
{
    override fun apply(it: NewsItemCommentApiResponse): NewsItemComment = NewsItemComment(it.content, it.user.value, it.updated_at)
}
