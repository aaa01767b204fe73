/*
 * Builds a social digest card with an image mosaic, a header naming the social source, and a
 * trailing space. Clicking the card opens an external app through a deep link when one is present.
 */
package co.galvania.android.news.card

import android.content.Context

import co.galvania.android.core.components.ComponentLibrary
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.ComponentResolver
import co.galvania.android.core.components.card.cell.CardCellMosaicModel
import co.galvania.android.core.components.list.divider.SpaceModel
import co.galvania.android.core.utils.SpencerApplicationUtils
import co.galvania.android.core.view.ImageView.ImageViewSource
import co.galvania.android.core.view.ImageView.ImageViewStyle
import co.galvania.android.news.component.CardCellNewsHeaderModel

import com.obravia.android.spencer.core.data.card.ContentCard
import com.obravia.android.spencer.news.R

class NewsSocialDigestCard :
    ContentCard<NewsSocialDigestCardConfig> {

    companion object {
        const val CARD_TYPE = "card_social_digest"
    }

    constructor() : super()

    /**
     * creationDate comes from updatedAt in epoch milliseconds. The JSON and no-arg constructors
     * leave it to the superclass.
     */
    constructor(config: NewsSocialDigestCardConfig) : super(CARD_TYPE, config) {
        creationDate = config.updatedAt.millis
    }

    constructor(jsonString: String) : super(CARD_TYPE, jsonString)

    override fun provideComponentResolver(): ComponentResolver {
        val additionalComponents = listOf(
            R.layout.card_cell_news_header to CardCellNewsHeaderModel::class.java,
            R.layout.card_cell_mosaic to CardCellMosaicModel::class.java
        )

        // Registers the header and mosaic layouts on top of the shared component library.
        return ComponentResolver(
            listOf(
                ComponentLibrary.allTypes,
                additionalComponents
            ).flatten()
        )
    }

    override fun createCardComponents(
        context: Context,
        model: NewsSocialDigestCardConfig,
        position: Int
    ): List<ComponentModel> {
        // Order is mosaic, header, spacer. The {{social-source}} placeholder is filled with the
        // string resource the source points to, and the header date is updatedAt.
        return listOf(
            CardCellMosaicModel(model.images),
            CardCellNewsHeaderModel(
                ImageViewSource(ImageViewStyle(model.source.icon, R.color.icons)),
                model.updatedAt,
                title = context.getString(R.string.module_companynews_card_social_title)
                    .replace("{{social-source}}", context.getString(model.source.string))
            ),
            SpaceModel.Inline.M(context)
        )
    }

    override fun contentCardClick(context: Context, model: NewsSocialDigestCardConfig, position: Int) {
        // Without a deep link the click does nothing.
        if (model.applicationDeepLink != null) {
            SpencerApplicationUtils.openApp(context, model.applicationDeepLink)
        }
    }
}
