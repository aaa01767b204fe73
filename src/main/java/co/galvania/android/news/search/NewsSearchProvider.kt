/*
 * Builds search result list cells for news items, and the intent that opens the detailed news
 * search screen. Each cell shows the item's image, its title and a description taken from the
 * first search hit. On click, the cell routes through the injected route manager: public items
 * open their remote URL in the website route, and others open the item detail route tagged with
 * the global search entry point. The injected URI builder is shared and reused, so each click
 * clears it before setting a path and parameters.
 */
package co.galvania.android.news.search

import android.content.Intent
import android.net.Uri
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.app.GenericAnalyticsEntryPoint
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.componentsv2.listcell.search.ListCellSearchArticleModel
import co.galvania.android.core.extensions.asCoreActivity
import co.galvania.android.core.search.SearchDetailActivity
import co.galvania.android.core.search.model.SearchRequest
import co.galvania.android.core.view.ImageView.ImageViewSource
import co.galvania.android.core.view.ImageView.ImageViewStyle
import co.galvania.android.news.model.NewsItem
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.news.R
import org.koin.core.KoinComponent
import org.koin.core.inject

class NewsSearchProvider(private val moduleName: String) : KoinComponent {

    val routeManager by inject<RouteManager>()

    val spencerUriBuilder by inject<SpencerUriBuilder>()

    fun createNewsListItem(
        searchRequest: SearchRequest,
        newsItem: NewsItem
    ): ListCellSearchArticleModel {
        // No image is shown when the item has no content media.
        val avatar = newsItem.contentMedia?.let {
            ImageViewSource(it.signed_url, "image")
        }

        val title = newsItem.title
        val description = getDescription(searchRequest, newsItem)
        val actionIcon = ImageViewStyle(R.drawable.ico_chevron, R.color.icons)
        val listCell = ListCellSearchArticleModel(
            imgLeft = avatar,
            title = title,
            description = description,
            iconRight = actionIcon
        )

        // Nothing happens when the view's context cannot be turned into a core activity.
        listCell.onClick = { view, _ ->
            view.context.asCoreActivity()?.run {
                if (newsItem.isPublic){
                    // The remote URL is percent-encoded so that it stays a single query parameter
                    // value.
                    val uri = spencerUriBuilder
                        .clear()
                        .setPath("core/website")
                        .setParam("url", Uri.encode(newsItem.remoteUrl))
                        .build()
                    routeManager.navigate(
                        this,
                        uri
                    )
                } else {
                    // In this branch is_public is always written as false.
                    spencerUriBuilder.clear()
                        .setPath("module_companynews/item_detail")
                        .setParam("news_item_id", newsItem.id.toString())
                        .setParam("is_public", (newsItem.isPublic.toString()))
                    spencerUriBuilder.specifyActivityEntryPoint(GenericAnalyticsEntryPoint.GLOBAL_SEARCH)
                    val uri = spencerUriBuilder.build()
                    routeManager.navigate(this, uri)
                }
            }
        }
        listCell.enabled = IsEnabled.ENABLED_WITH_CLICK
        return listCell

    }

    // A title hit shows the full content, any other hit shows the matched snippet.
    private fun getDescription(searchRequest: SearchRequest, newsItem: NewsItem): String {
        // Only the first hit is read, and it needs at least one value, since first() throws on an
        // empty list; a non-title hit whose first value is foo gives ...foo...
        return if (searchRequest.hits.first().key == "title") {
            newsItem.content ?: ""
        } else {
            "..." + searchRequest.hits.first().values.first() + "..."
        }
    }

    /**
     * The originator defaults to the module name given at construction.
     */
    fun createSearchDetailIntent(
        act: CoreActivity,
        query: String,
        originator: String = moduleName
    ): Intent {
        return SearchDetailActivity.createIntent(
            act, query, NewsSearchModelType.NEWS_ITEM(),
            act.getString(R.string.module_companynews_search_detail_title),
            act.getString(R.string.core_search_placeholder_short),
            originator
        )
    }
}
