/*
 * Builds the component list for a dashboard card about a current illness period: a header, a
 * checklist of required actions, a two-button footer and trailing space. createCardComponents
 * first stores the first uncompleted required action in nextRequiredAction. The header title, the
 * right button's label and the right button's click behaviour all read that field, so it must be
 * set before createHeader and createFooter run. Dependencies come from Koin injection. Both
 * buttons navigate to routes keyed by the period's illnessId.
 */
package co.galvania.android.illness.cards.getwellsoon

import android.content.Context

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.card.cell.CardCellFooterModel
import co.galvania.android.core.components.card.cell.CardCellHeaderModelNew
import co.galvania.android.core.components.list.divider.SpaceModel
import co.galvania.android.core.componentsv2.listcell.summary.card.ListCellSummaryModel
import co.galvania.android.core.componentsv2.listcell.summary.item.ListCellSummaryItemModel
import co.galvania.android.core.extensions.asCoreActivity
import co.galvania.android.core.utils.SpencerDateTimeFormat
import co.galvania.android.core.view.ImageView.ImageViewSource
import co.galvania.android.core.view.ImageView.ImageViewStyle
import co.galvania.android.illness.R
import co.galvania.android.illness.api.models.IllnessPeriodModel
import co.galvania.android.illness.cards.getwellsoon.model.ActionModel

import com.obravia.android.spencer.core.data.card.SpencerTemplateCard
import com.obravia.android.spencer.core.language.LocaleManager
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.core.user.UserProvider

import org.joda.time.DateTime
import org.koin.core.inject

class GetWellSoonCard : SpencerTemplateCard<GetWellSoonCardConfig> {

    /**
     * Unlike the other two constructors, this one passes no CARD_TYPE to the superclass.
     */
    constructor() : super()

    constructor(config: String) : super(CARD_TYPE, config)

    private val userProvider: UserProvider by inject()
    private val spencerUriBuilder: SpencerUriBuilder by inject()
    private val routeManager: RouteManager by inject()
    private val localeManager: LocaleManager by inject()

    /**
     * Reassigned on every createCardComponents call. It stays null when no required action is
     * open, which switches the header and right button to their default text and behaviour.
     */
    private var nextRequiredAction: ActionModel? = null

    /**
     * When config.time or its millis is null, creationDate is left as the superclass set it.
     */
    constructor(config: GetWellSoonCardConfig) : super(CARD_TYPE, config) {
        config.time?.millis?.let { creationDate = it }
    }

    override fun createCardComponents(
        context: Context,
        model: GetWellSoonCardConfig,
        position: Int
    ): List<ComponentModel> {
        // ifEmpty turns an empty filter result into null, so it[0] is only read on a non-empty
        // list. Example: for actions [optional, required+completed, required+open A, required+open
        // B], A is chosen because it is first in list order.
        nextRequiredAction =
            model.illnessPeriodModel.actions
                ?.filter { it.required && it.completedAt == null }
                ?.let { it.ifEmpty { null } }
                ?.let {
                    it[0].toActionModel(context)
                }

        // listOfNotNull drops the body when createBody returns null, which happens when actions is
        // null.
        return listOfNotNull(
            createHeader(context, model, userProvider?.getUser()?.firstname),
            createBody(context, model.illnessPeriodModel),
            createFooter(context, model.illnessPeriodModel),
            SpaceModel.Inline.S(context),
        )
    }

    /**
     * Without an open required action, the title falls back to a string whose {{firstname}}
     * placeholder is replaced by the user's first name, or by an empty string when the name is
     * null.
     */
    private fun createHeader(
        context: Context,
        model: GetWellSoonCardConfig,
        firstName: String?,
    ): ComponentModel =
        CardCellHeaderModelNew.withStateString(
            moduleIcon = iconTitle,
            description = context.getString(R.string.module_illness_card_period_summary_description),
            title = nextRequiredAction?.cardTitleText
                ?: context.getString(R.string.module_illness_detail_title_current).replace(
                    "{{firstname}}",
                    firstName.orEmpty()
                ),
            stateString = SpencerDateTimeFormat.print(
                start = DateTime(model.illnessPeriodModel.startDate),
                end = model.illnessPeriodModel.endDate?.let { DateTime(it) },
                locale = localeManager.currentLocale(context)
            ).capitalize()
        )

    /**
     * A getter, so each access builds a new ImageViewStyle.
     */
    private val iconTitle
        get() = ImageViewStyle(R.drawable.ico_illness, R.color.icons)

    /**
     * Lists every required action, completed or not, in list order. Optional actions are skipped,
     * and an empty required list still yields a ListCellSummaryModel with no items.
     */
    private fun createBody(
        context: Context,
        illnessPeriodModel: IllnessPeriodModel,
    ): ComponentModel? =
        illnessPeriodModel.actions?.filter { it.required }
            ?.map { it.toActionModel(context) }?.map { action ->
                if (action.isCompleted) {
                    // Completion here comes from ActionModel.isCompleted rather than from
                    // completedAt.
                    ListCellSummaryItemModel.completed(
                        title = action.title,
                        iconLeft = ImageViewSource(ImageViewStyle(R.drawable.ico_check,R.color.global_primary_100))
                    )
                } else {
                    ListCellSummaryItemModel.normal(
                        title = action.title,
                        iconLeft = ImageViewSource.icon(R.drawable.ico_circle)
                    )
                }
            }?.let {
                ListCellSummaryModel(it)
            }

    /**
     * The left button always opens the illness detail route.
     */
    private fun createFooter(
        context: Context,
        illnessPeriodModel: IllnessPeriodModel,
    ): ComponentModel =
        CardCellFooterModel.twoButton(
            btnLeftTitle = context.getString(R.string.module_illness_card_period_summary_action_details),
            btnLeftListener = {
                routeManager.navigate(
                    context.asCoreActivity(), spencerUriBuilder
                        .clear()
                        .setPath("module_illness/detail")
                        .setParam("id", illnessPeriodModel.illnessId)
                        .build()
                )
            },
            btnRightTitle = nextRequiredAction?.cardButtonText
                ?: context.getString(R.string.module_illness_detail_action_set_enddate_action_extend),
            btnRightListener = {
                // The required action's own navigation takes precedence over the calendar
                nextRequiredAction?.actionNavigation?.let {
                    // A non-null result counts as handled, so the calendar is skipped. A null
                    // result, or no open action, falls through to the calendar route.
                    if (it.invoke(
                            illnessPeriodModel,
                            spencerUriBuilder,
                            routeManager
                        ) != null
                    )
                        // Leaves only this click lambda, not createFooter.
                        return@twoButton
                }
                routeManager.navigate(
                    context.asCoreActivity(), spencerUriBuilder
                        .clear()
                        .setPath("module_illness/calendar")
                        .setParam("id", illnessPeriodModel.illnessId)
                        .build()
                )
            }
        )

    companion object {
        // Passed to the superclass by the String and config constructors.
        const val CARD_TYPE = "ILLNESS_GET_WELL_SOON_CARD"
    }
}
