/*
 * Holds one site card's data, with equality and hashing based only on site and newsItems.
 */
package co.galvania.android.news.card

import co.galvania.android.core.sites.model.Site
import co.galvania.android.news.model.NewsItem

import org.joda.time.DateTime

class NewsSiteCardConfig(
    val createdDate: DateTime,
    val site: Site,
    val newsItems: List<NewsItem>
) {

    // The created date is not part of equality
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NewsSiteCardConfig) return false
        if (site != other.site) return false
        return newsItems == other.newsItems
    }

    override fun hashCode(): Int {
        // Uses the same two fields that equals compares. For example, a site hash of 2 and a list
        // hash of 5 give 67.
        return site.hashCode() * 31 + newsItems.hashCode()
    }
}
