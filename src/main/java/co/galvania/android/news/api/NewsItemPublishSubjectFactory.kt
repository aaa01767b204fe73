/*
 * Each call creates a new PublishSubject, so separate callers get independent hot streams.
 */
package co.galvania.android.news.api

import co.galvania.android.news.model.NewsItem

import io.reactivex.subjects.PublishSubject

object NewsItemPublishSubjectFactory : () -> PublishSubject<NewsItem>
{
    override fun invoke(): PublishSubject<NewsItem> = PublishSubject.create<NewsItem>()
}
