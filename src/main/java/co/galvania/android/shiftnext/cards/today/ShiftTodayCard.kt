/*
 * Builds the component list for a card showing one shift day: a header with the day name, one list
 * cell per shift period, a spacer, and a two-button footer. createCardComponents assembles these
 * in that fixed order. Each period cell shows either a formatted start–end time or a duration in
 * minutes. The locale manager, URI builder and route manager are fetched from Koin on first use,
 * and the footer buttons use the latter two to navigate.
 */
package co.galvania.android.shiftnext.cards.today

import android.content.Context
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.card.cell.CardCellFooterModel
import co.galvania.android.core.components.card.cell.CardCellHeaderModelNew
import co.galvania.android.core.components.list.divider.SpaceModel
import co.galvania.android.core.componentsv2.listcell.extended.normal.ListCellExtendedModel
import co.galvania.android.core.extensions.asCoreActivity
import co.galvania.android.core.utils.SpencerDateTimeFormat
import co.galvania.android.core.view.ImageView.ImageViewStyle
import co.galvania.android.shiftnext.R
import co.galvania.android.shiftnext.api.models.ShiftDayModel
import co.galvania.android.shiftnext.api.models.ShiftDayPeriodModel
import com.obravia.android.spencer.core.data.card.SpencerTemplateCard
import com.obravia.android.spencer.core.language.LocaleManager
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import org.joda.time.DateTime

class ShiftTodayCard : SpencerTemplateCard<ShiftTodayCardConfig> {

    companion object {
        const val CARD_TYPE = "SHIFT_TODAY_CARD"
    }

    /**
     * Lazy, so each Koin lookup runs once per card instance and only when first needed.
     */
    private val localeManager: LocaleManager by lazy { getKoin().get<LocaleManager>() }
    private val spencerUriBuilder: SpencerUriBuilder by lazy { getKoin().get<SpencerUriBuilder>() }
    private val routeManager: RouteManager by lazy { getKoin().get<RouteManager>() }

    constructor() : super()

    constructor(config: String) : super(CARD_TYPE, config)

    constructor(config: ShiftTodayCardConfig) : super(CARD_TYPE, config)

    override fun createCardComponents(
        context: Context,
        model: ShiftTodayCardConfig,
        position: Int
    ): List<ComponentModel> {
        // Every sublist is non-null, so flattening keeps header, period cells, spacer, footer in
        // order; null periods yield just header, spacer and footer.
        return listOfNotNull(
            listOf(createHeader(context, model.shiftDayModel.shiftDayName)),
            createBody(context, model.shiftDayModel.periods ?: emptyList()),
            listOf(SpaceModel.Inline.M(context)),
            listOf(createFooter(context, model.shiftDayModel))
        ).flatten()
    }

    private fun createHeader(
        context: Context,
        shiftDayName: String?
    ): ComponentModel {
        // updatedDate is the time the components are built, not a time taken from the shift data;
        // a null day name falls back to the generic subtitle string.
        return CardCellHeaderModelNew.withUpdatedDate(
            moduleIcon = iconTitle,
            updatedDate = DateTime.now(),
            title = context.getString(R.string.module_shift_card_today_title),
            description = shiftDayName ?: context.getString(R.string.module_shift_detail_shift_subtitle))
    }

    private val iconTitle: ImageViewStyle
        get() = ImageViewStyle(
            R.drawable.ico_myshift,
            R.color.white_ripple_highlight
        )

    /**
     * Only exactly 1 uses the singular resource; 0 and every other count use the plural, e.g. 45
     * fills the plural's {{value}} with "45".
     */
    private fun formatMinutesToString(context: Context, minutes: Int): String {
        return if (minutes == 1) {
            context.getString(R.string.core_general_unit_minute).replace("{{value}}", minutes.toString())
        } else {
            context.getString(R.string.core_general_unit_minutes).replace("{{value}}", minutes.toString())
        }
    }

    // A period without an end time but with a length is shown as its duration in minutes
    private fun getPeriodDescription(context: Context, period: ShiftDayPeriodModel): String {

        // The else branch runs only when endTime is null and length is non-null, so length!! there
        // cannot throw; e.g. endTime null with length 30 gives the plural minutes text with 30.
        return if (period.endTime != null || period.length == null) {
            val startDate = DateTime.parse(period.startTime)
            val endDate = DateTime.parse(period.endTime)

            // Start and end are printed together as one time string in the context's current
            // locale.
            val printer = SpencerDateTimeFormat.printTime(start = startDate,
                end = endDate,
                locale = localeManager.currentLocale(context))
            printer
        } else {
            formatMinutesToString(context, period.length!!)
        }
    }

    private fun createBody(context: Context, periods: List<ShiftDayPeriodModel>): List<ComponentModel> {

        // One cell per period, in input order; an empty list adds no cells. The spacing dimension
        // is truncated to whole pixels by toInt.
        return periods.map { p ->
            ListCellExtendedModel(
                title = p.label,
                description = getPeriodDescription(context, p),
                verticalMargin = context.resources.getDimension(R.dimen.spacing_m).toInt()
            )
        }

    }

    private fun createFooter(context: Context, shiftDayModel: ShiftDayModel): ComponentModel {
        // Both listeners share one builder instance, so each starts from clear() before setting
        // its own path; the details route also carries the shift day id.
        return CardCellFooterModel.twoButton(
            btnLeftTitle = context.getString(R.string.core_general_show_details),
            btnRightTitle = context.getString(R.string.core_general_overview),
            btnLeftListener = {
                routeManager.navigate(
                    context.asCoreActivity(),
                    spencerUriBuilder.clear()
                        .setPath("module_shift_v3/detail")
                        .setParam("id", shiftDayModel.id).build()
                )
            },
            btnRightListener = {
                routeManager.navigate(
                    context.asCoreActivity(),
                    spencerUriBuilder.clear()
                        .setPath("module_shift_v3/overview")
                        .build()
                )
            }
        )
    }

}
