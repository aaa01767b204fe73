/*
 * Orders news items by publishedAt, earliest first, using compareValues, which treats null as
 * smallest.
 */
package co.galvania.android.news.api

import co.galvania.android.news.model.NewsItem

import java.util.Comparator

class PublishedAtComparator : Comparator<NewsItem>
{
    override fun compare(first: NewsItem, second: NewsItem): Int = compareValues(first.publishedAt, second.publishedAt)
}
