/*
 * Builds a feed card for one site's news: a header titled with the site name, one tappable row per
 * news item, and a footer button that opens the news overview. createCardComponents returns them
 * in that order. Article taps and the footer button share one injected URI builder, clear it, set
 * a path and parameters, and navigate only when the context resolves to a core activity.
 */
package co.galvania.android.news.card

import android.content.Context

import co.galvania.android.core.components.ComponentLibrary
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.ComponentResolver
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.components.card.cell.CardCellFooterModel
import co.galvania.android.core.extensions.asCoreActivity
import co.galvania.android.core.view.ImageView.ImageViewSource
import co.galvania.android.core.view.ImageView.ImageViewStyle
import co.galvania.android.news.component.CardCellNewsHeaderModel
import co.galvania.android.news.component.CompanyNewsArticleModel
import co.galvania.android.news.model.NewsItem

import com.obravia.android.spencer.core.data.card.SpencerTemplateCard
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder

import org.koin.core.inject

class NewsSiteCard : SpencerTemplateCard<NewsSiteCardConfig> {

    companion object {
        const val CARD_TYPE = "card_site_news"
        const val FIXED_ASPECT_RATION = 1f
    }

    /**
     * Koin resolves this lazily. The one instance is shared by openDetail and the footer action,
     * so each use starts with clear().
     */
    private val spencerUriBuilder: SpencerUriBuilder by inject()
    private val routeManager: RouteManager by inject()

    constructor() : super()

    constructor(config: String) : super(CARD_TYPE, config)

    /**
     * Only this constructor sets creationDate, from createdDate in epoch milliseconds.
     */
    constructor(config: NewsSiteCardConfig) : super(CARD_TYPE, config) {
        creationDate = config.createdDate.millis
    }

    override fun provideComponentResolver(): ComponentResolver {
        val siteNewsComponents = listOf(
            com.obravia.android.spencer.news.R.layout.card_cell_news_header to CardCellNewsHeaderModel::class.java,
            com.obravia.android.spencer.news.R.layout.list_cell_company_news_article to CompanyNewsArticleModel::class.java
        )

        // The shared library types come first, followed by the two news layout-to-model pairs.
        return ComponentResolver(listOf(ComponentLibrary.allTypes, siteNewsComponents).flatten())
    }

    override fun createCardComponents(
        context: Context,
        model: NewsSiteCardConfig,
        position: Int
    ): List<ComponentModel> {
        // The localized title has its {{site-name}} placeholder replaced with the site name, and
        // the header date is createdDate.
        val cardCellHeaderModel = CardCellNewsHeaderModel(
            ImageViewSource(
                ImageViewStyle(
                    com.obravia.android.spencer.news.R.drawable.ico_news,
                    com.obravia.android.spencer.news.R.color.icons
                )
            ),
            model.createdDate,
            title = context.getString(
                com.obravia.android.spencer.news.R.string.module_companynews_card_location_title
            ).replace("{{site-name}}", model.site.name)
        )

        // Rows follow list order. media pairs the item's content media with an image source built
        // from its signed_url, or is null when the item has none.
        val articleModels = model.newsItems.map { newsItem ->
            CompanyNewsArticleModel(
                media = newsItem.contentMedia?.let { media ->
                    media to ImageViewSource(media.signed_url, "image")
                },
                fixedAspectRation = FIXED_ASPECT_RATION,
                title = newsItem.title,
                timeStamp = newsItem.publishedAt
            ).apply {
                enabled = IsEnabled.ENABLED_WITH_CLICK
                // Each listener captures its own row's newsItem and ignores both arguments.
                onClick = { _, _ -> openDetail(context, newsItem) }
            }
        }

        val cardFooterModel = CardCellFooterModel.singleButton(
            btnRightTitle = context.getString(
                com.obravia.android.spencer.news.R.string.module_companynews_card_location_action
            )
        ) {
            context.asCoreActivity()?.let {
                // Topic of the first news item that belongs to this card's site; without one the
                // overview opens on its first tab
                val topicId = model.newsItems.first().topics.find { it.site == model.site }?.id?.toString()
                // clear() drops params, such as news_item_id, left by an earlier openDetail call.
                // first() above expects newsItems to be non-empty.
                spencerUriBuilder
                    .clear()
                    .setParam("KEY_TOPIC_ID", topicId)
                    .setPath("module_companynews/overview")
                routeManager.navigate(
                    it,
                    spencerUriBuilder.build()
                )
            }
        }

        // With N news items the card has N + 2 components.
        return listOf(
            listOf(
                cardCellHeaderModel
            ),
            articleModels,
            listOf(
                cardFooterModel
            )
        ).flatten()
    }

    /**
     * Passes id and isPublic as strings.
     */
    private fun openDetail(context: Context, newsItem: NewsItem) {
        context.asCoreActivity()?.let {
            spencerUriBuilder.clear()
                .setPath("module_companynews/item_detail")
                .setParam("news_item_id", newsItem.id.toString())
                .setParam("is_public", newsItem.isPublic.toString())
            routeManager.navigate(
                it,
                spencerUriBuilder.build()
            )
        }
    }
}
