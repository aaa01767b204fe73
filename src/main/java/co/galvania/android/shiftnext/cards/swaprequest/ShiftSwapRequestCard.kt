/*
 * Builds the feed card that tells a user whether a shift swap request was approved or rejected.
 * The config drives every part: a header with icon, title and creation date, then a clickable body
 * row with the shift's time range and a status label, then trailing space. Tapping the row
 * navigates to the shift day's detail screen through the injected URI builder and route manager.
 */
package co.galvania.android.shiftnext.cards.swaprequest

import android.content.Context
import android.view.View
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.components.card.cell.CardCellHeaderModelNew
import co.galvania.android.core.components.list.divider.SpaceModel
import co.galvania.android.core.components.list.labels.LabelModel
import co.galvania.android.core.componentsv2.listcell.extended.normal.ListCellExtendedModel
import co.galvania.android.core.extensions.asCoreActivity
import co.galvania.android.core.utils.SpencerDateTimeFormat
import co.galvania.android.core.view.ImageView.ImageViewSource
import co.galvania.android.core.view.ImageView.ImageViewStyle
import co.galvania.android.shiftnext.R
import co.galvania.android.shiftnext.api.models.SwapRequestState
import com.obravia.android.spencer.core.data.card.SpencerTemplateCard
import com.obravia.android.spencer.core.language.LocaleManager
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import org.joda.time.DateTime
import org.koin.core.inject

class ShiftSwapRequestCard : SpencerTemplateCard<ShiftSwapRequestCardConfig> {

    private val localeManager: LocaleManager by inject()
    private val spencerUriBuilder: SpencerUriBuilder by inject()
    private val routeManager: RouteManager by inject()

    constructor() : super()

    /**
     * Copies config.time's millis into creationDate, which createHeader shows as the updated date;
     * if time is null, creationDate is left unchanged.
     */
    constructor(config: ShiftSwapRequestCardConfig) : super(CARD_TYPE, config) {
        config.time?.run { creationDate = millis }
    }

    /**
     * Unlike the config constructor, this one does not set creationDate from the config's time.
     */
    constructor(config: String) : super(CARD_TYPE, config)

    override fun createCardComponents(context: Context, model: ShiftSwapRequestCardConfig, position: Int): List<ComponentModel> {
        return listOfNotNull(
            createHeader(context, model),
            createBody(context, model),
            SpaceModel.Inline.L(context)
        )
    }

    private fun createHeader(context: Context, model: ShiftSwapRequestCardConfig): ComponentModel {
        // Only APPROVED gets the approved title; every other state falls through to the rejected
        // title.
        val titleRes = if (model.state == SwapRequestState.APPROVED) {
            R.string.module_shift_card_request_approved_title
        } else {
            R.string.module_shift_card_request_rejected_title
        }
        return CardCellHeaderModelNew.withUpdatedDate(iconTitle, DateTime(creationDate), context.getString(titleRes))
    }

    private val iconTitle
        get() = ImageViewStyle(R.drawable.ico_myshift, R.color.white_ripple_highlight)

    private fun createBody(context: Context, model: ShiftSwapRequestCardConfig): ComponentModel {
        // The label colour, the status text below and the header title all branch the same way:
        // APPROVED versus anything else.
        val labelStyle = when (model.state) {
            SwapRequestState.APPROVED -> LabelModel.State.STATUS1
            else -> LabelModel.State.STATUS3
        }
        // from and to must be strings DateTime.parse accepts, or card building throws. They are
        // printed as one range joined by ">" in the user's current locale, with the first letter
        // capitalized.
        val body = SpencerDateTimeFormat.print(
            DateTime.parse(model.from), DateTime.parse(model.to), localeManager.currentLocale(context), ">"
        ).capitalize()
        val statusRes = if (model.state == SwapRequestState.APPROVED) R.string.module_shift_status_label_approved else R.string.module_shift_status_label_rejected
        val status = LabelModel(context.getString(statusRes), labelStyle)
        val trailing = ImageViewSource.icon(R.drawable.ico_chevron)
        // clear() resets the shared builder first, so path or params from an earlier use don't
        // carry into this URI.
        return ListCellExtendedModel(body, iconRight = trailing, label = status).also {
                it.enabled = IsEnabled.ENABLED_WITH_CLICK
                // Opens the detail screen of the shift day this request belongs to
                it.onClick = { _: View, _: Int ->
                    routeManager.navigate(
                        context.asCoreActivity(),
                        spencerUriBuilder.clear().setPath("module_shift_v3/detail")
                            .setParam("id", model.shiftDayId).build()
                    )
                }
            }
    }

    companion object {
        /**
         * Type identifier passed to the superclass by both the config and the string constructors.
         */
        const val CARD_TYPE = "SHIFT_SWAP_REQUEST_CARD"
    }
}
