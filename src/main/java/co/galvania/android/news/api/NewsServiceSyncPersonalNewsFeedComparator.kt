/*
 * Orders news items by publishedAt, newest first, with equal times comparing as 0.
 */
package co.galvania.android.news.api

import co.galvania.android.news.model.NewsItem

object NewsServiceSyncPersonalNewsFeedComparator : Comparator<NewsItem> {

    override fun compare(newsItemA: NewsItem, newsItemB: NewsItem) = when {
        // An earlier item returns 1, so it sorts after the later one.
        newsItemA.publishedAt.isBefore(newsItemB.publishedAt) -> 1
        newsItemA.publishedAt.isAfter(newsItemB.publishedAt) -> -1
        else -> 0
    }
}
