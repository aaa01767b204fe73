/*
 * Turns an alert model into a card. The config constructor copies the alert's publish date and id
 * onto the inherited card fields. createCardComponents then builds a header with an icon, the
 * publish date and the title, followed by a description body and a trailing spacer, all from the
 * same model.
 */
package co.galvania.android.myday.cards.alert

import android.content.Context

import co.selrania.android.spencer.core.R
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.card.cell.CardCellHeaderModelNew
import co.galvania.android.core.components.card.cell.CardCellTextModel
import co.galvania.android.core.components.list.divider.SpaceModel
import co.galvania.android.core.view.ImageView.ImageViewStyle
import co.galvania.android.myday.api.model.AlertModel

import com.obravia.android.spencer.core.data.card.SpencerTemplateCard

import org.joda.time.DateTime

class AlertCard : SpencerTemplateCard<AlertCardConfig> {

    companion object {
        const val CARD_TYPE = "MYDAY_ALERT_CARD"
    }

    constructor() : super()

    constructor(configJson: String) : super(CARD_TYPE, configJson)

    constructor(config: AlertCardConfig) : super(CARD_TYPE, config) {
        // publish_date is parsed with Joda's ISO parser, and its epoch milliseconds become
        // creationDate.
        val dateTime = DateTime.parse(config.myAlertModel.publish_date)
        dateTime?.apply {
            creationDate = millis
        }

        // id keeps its inherited value when the alert has no id.
        config.myAlertModel.id?.let { id = it }
    }

    override fun createCardComponents(context: Context, model: AlertCardConfig, position: Int): List<ComponentModel> {
        return listOf(
                createHeader(model.myAlertModel),
                createBody(model.myAlertModel),
                SpaceModel.Inline.L(context)
        )
    }

    private fun createHeader(alertModel: AlertModel): ComponentModel {
        return CardCellHeaderModelNew.withUpdatedDate(getIconTitle(), getLastUpdateTime(alertModel), alertModel.content_title)
    }

    private fun getIconTitle(): ImageViewStyle =
            ImageViewStyle(R.drawable.ico_notification, R.color.white_ripple_highlight)

    /**
     * Parses publish_date again on each render instead of reading creationDate.
     */
    private fun getLastUpdateTime(alertModel: AlertModel): DateTime = DateTime.parse(alertModel.publish_date)

    /**
     * A missing description produces an empty text cell.
     */
    private fun createBody(alertModel: AlertModel): ComponentModel =
            CardCellTextModel(alertModel.content_description ?: "")
}
