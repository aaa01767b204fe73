/*
 * Builds an illness "welcome back" card made of three component models: a dated header, a greeting
 * body and a footer with one button. createCardComponents calls the header, body and footer
 * builders in that order and returns them as a list. The header date comes from creationDate,
 * which the config-taking constructor sets from the config's time. The footer button opens the
 * illness calendar route for the period's illness id, but only when both the route manager and the
 * URI builder were injected.
 */
package co.galvania.android.illness.cards.welcomeback

import android.content.Context
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.card.cell.CardCellFooterModel
import co.galvania.android.core.components.card.cell.CardCellHeaderModelNew
import co.galvania.android.core.components.card.cell.CardCellTextModel
import co.galvania.android.core.extensions.asCoreActivity
import co.galvania.android.core.view.ImageView.ImageViewStyle
import co.galvania.android.illness.R
import co.galvania.android.illness.api.models.IllnessPeriodModel
import com.obravia.android.spencer.core.data.card.SpencerTemplateCard
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.user.UserProvider
import org.joda.time.DateTime
import org.koin.core.inject

class WelcomeBackCard : SpencerTemplateCard<WelcomeBackCardConfig> {

    /**
     * These injected dependencies are nullable and every use goes through a safe call, so a
     * missing one leaves out the name or skips navigation instead of throwing.
     */
    private val userProvider: UserProvider? by inject()
    private val spencerUriBuilder: SpencerUriBuilder? by inject()
    private val routeManager: RouteManager? by inject()

    constructor() : super()
    constructor(config: String): super(CARD_TYPE, config)

    constructor(config: WelcomeBackCardConfig) : super(CARD_TYPE, config) {
        // Stores the config time as epoch milliseconds in creationDate; the other two constructors
        // leave creationDate unchanged.
        config.time?.let { creationDate = it.millis }
    }

    override fun createCardComponents(
        context: Context,
        model: WelcomeBackCardConfig,
        position: Int
    ): List<ComponentModel> {
        val header = createHeader(context) // card title
        // A missing user or first name reaches createBody as null.
        val firstname = userProvider?.user?.firstname
        val body = createBody(context, firstname) // card message
        val footer = createFooter(context, model.illnessPeriodModel) // card actions

        return listOf(header, body, footer)
    }

    private fun createHeader(context: Context): ComponentModel {
        return CardCellHeaderModelNew
            .withUpdatedDate(
                moduleIcon = getIconTitle(),
                updatedDate = DateTime(creationDate),
                title = context.getString(R.string.module_illness_card_welcome_back_title)
            )
    }

    private fun getIconTitle(): ImageViewStyle {
        return ImageViewStyle(
            R.drawable.ico_illness,
            R.color.white_ripple_highlight
        )
    }

    private fun createBody(context: Context, firstname: String?): ComponentModel {
        var message = context.getString(R.string.module_illness_card_welcome_back_body)
        // Replaces every "{{firstname}}" placeholder, and a null name becomes an empty string, so
        // "Hi {{firstname}}" turns into "Hi ".
        message = message.replace("{{firstname}}", firstname.orEmpty())

        return CardCellTextModel(message)
    }

    private fun createFooter(context: Context, illnessPeriod: IllnessPeriodModel): ComponentModel {
        val extend = context.getString(R.string.module_illness_card_welcome_back_action_extend)

        return CardCellFooterModel.singleButton(
            btnRightTitle = extend,
            btnRightListener = {
                routeManager?.let { routeManager ->
                    spencerUriBuilder?.let { sub ->
                        routeManager.navigate(
                            context.asCoreActivity(),
                            sub.clear()
                                .setPath("module_illness/calendar")
                                .setParam("id", illnessPeriod.illnessId)
                                .build()
                        )
                    }
                }
            })
    }

    companion object {
        /**
         * Passed to super by the string and config constructors as this card's type.
         */
        const val CARD_TYPE = "ILLNESS_WELCOME_BACK_CARD"
    }

}
