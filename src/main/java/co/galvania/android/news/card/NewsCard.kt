/*
 * Turns a NewsCardConfig into a list of component models (optional hero image, header with like
 * and comment counters, optional topic tags, trailing space) and routes clicks. The resolver maps
 * those models to layouts. A click opens either a generic website route or the news item detail
 * route. One injected SpencerUriBuilder is shared across calls, so each navigation must start with
 * clear() and end with build().
 */
package co.galvania.android.news.card

import android.content.Context
import android.net.Uri

import co.galvania.android.core.app.GenericAnalyticsEntryPoint
import co.galvania.android.core.components.ComponentLibrary
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.ComponentResolver
import co.galvania.android.core.components.card.cell.CardCellHeroModel
import co.galvania.android.core.components.card.cell.CardCellTagsModel
import co.galvania.android.core.components.core.PaddingModel
import co.galvania.android.core.components.list.divider.SpaceModel
import co.galvania.android.core.components.tag.TagModel
import co.galvania.android.core.extensions.asCoreActivity
import co.galvania.android.core.view.ImageView.ImageViewSource
import co.galvania.android.core.view.ImageView.ImageViewStyle
import co.galvania.android.news.component.CardCellNewsHeaderModel

import com.obravia.android.spencer.core.data.card.ContentCard
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.news.R

import org.koin.core.inject

class NewsCard : ContentCard<NewsCardConfig> {

    /**
     * Both dependencies are resolved lazily from Koin on first access, so constructing the card
     * does not touch them.
     */
    private val spencerUriBuilder by inject<SpencerUriBuilder>()
    private val routeManager by inject<RouteManager>()

    constructor() : super()

    constructor(config: String) : super(CARD_TYPE, config)

    /**
     * Only this constructor sets the creation date, as epoch milliseconds taken from publishDate.
     */
    constructor(config: NewsCardConfig) : super(CARD_TYPE, config) {
        setCreationDate(config.publishDate.millis)
    }

    override fun contentCardClick(context: Context, model: NewsCardConfig, position: Int) {
        context.asCoreActivity()?.let {
            // Public items open remoteUrl in the website route, percent-encoded so it travels as a
            // single query parameter value.
            if (model.isPublic) {
                routeManager.navigate(it, spencerUriBuilder.clear()
                        .setPath("core/website")
                        .setParam("url", Uri.encode(model.remoteUrl)).build())
            } else {
                // clear() drops path and params left from an earlier navigation on the shared
                // builder. Entry point and card type are added afterwards and must be set before
                // build() is called below.
                spencerUriBuilder.clear()
                        .setPath("module_companynews/item_detail")
                        .setParam("news_item_id", model.id.toString())
                        .setParam("is_public", model.isPublic.toString())
                spencerUriBuilder.specifyActivityEntryPoint(GenericAnalyticsEntryPoint.CARD)
                spencerUriBuilder.specifyCard(CARD_TYPE)
                routeManager.navigate(it, spencerUriBuilder.build())
            }
        }
    }

    /**
     * Adds the news header layout to the standard component types, so the CardCellNewsHeaderModel
     * built below can be matched to R.layout.card_cell_news_header.
     */
    override fun provideComponentResolver(): ComponentResolver =
            ComponentResolver(
                    listOf(
                            ComponentLibrary.allTypes,
                            listOf(R.layout.card_cell_news_header to CardCellNewsHeaderModel::class.java)
                    ).flatten()
            )

    /**
     * listOfNotNull drops the hero when mediaUrl is null and the tag row when topics is null. For
     * example, a config with neither yields two models: header and space. The header shows the
     * solid highlighted like icon only when likedByUser is true.
     */
    override fun createCardComponents(context: Context, model: NewsCardConfig, position: Int): List<ComponentModel> = listOfNotNull(

            model.mediaUrl?.let {
                // The hero image is loaded from mediaUrl and shown at IMAGE_FIXED_ASPECT_RATIO.
                CardCellHeroModel(
                        imageViewSource = ImageViewSource(it, "get_image"),
                        fixedAspectRatio = IMAGE_FIXED_ASPECT_RATIO
                )
            },

            CardCellNewsHeaderModel(
                    publishedAtImg = ImageViewSource(ImageViewStyle(
                            imageResourceId = R.drawable.ico_news,
                            colorResourceId = R.color.icons
                    )),
                    publishedAt = model.publishDate,
                    leftCounterImage = if (model.likedByUser)
                        ImageViewSource(ImageViewStyle(
                                imageResourceId = R.drawable.ico_like_solid,
                                colorResourceId = R.color.icons_highlight
                        )) else
                        ImageViewSource(ImageViewStyle(
                                imageResourceId = R.drawable.ico_like,
                                colorResourceId = R.color.icons
                        )),
                    leftCount = model.likeCount,
                    rightCounterImage = ImageViewSource(ImageViewStyle(
                            imageResourceId = R.drawable.ico_message,
                            colorResourceId = R.color.icons
                    )),
                    rightCount = model.commentCount,
                    title = model.title,
                    showLikesAndComments = model.showLikesAndComments
            ),

            model.topics?.let { tags ->
                CardCellTagsModel(
                        tags = tags.map {
                            // Each topic string becomes one highlighted tag, all with the same
                            // fixed padding.
                            TagModel(
                                    text = it,
                                    state = TagModel.State.HIGHLIGHT
                            ).apply { paddingModel = PaddingModel(0f, 0f, 4f, 4f) }
                        }
                )
            },

            SpaceModel.Inline.M(context)
    )

    companion object {
        // Passed to the superclass constructors and also attached to the detail route through
        // specifyCard.
        const val CARD_TYPE = "card_news"
        const val IMAGE_FIXED_ASPECT_RATIO = 0.625f
    }
}
