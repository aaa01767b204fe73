/*
 * Builds a dashboard card that summarises tasks. createCardComponents assembles three parts: a
 * header with an icon, the update time and a count-based title; a body holding per-priority
 * counts; and a footer with a single button. Tapping the card view and tapping the footer button
 * both navigate to the same overview route with the all-tasks page key. provideComponentResolver
 * adds the tasks_flags layout, mapped to SummaryFlagsModel, to the shared component types so the
 * body can be rendered.
 */
package co.galvania.android.myday.cards.summary

import android.content.Context
import co.galvania.android.core.components.ComponentLibrary
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.ComponentResolver
import co.galvania.android.core.components.card.cell.CardCellFooterModel
import co.galvania.android.core.components.card.cell.CardCellHeaderModelNew
import co.galvania.android.core.components.card.cell.CellCardView
import co.galvania.android.core.extensions.asCoreActivity
import co.galvania.android.core.view.ImageView.ImageViewStyle
import co.galvania.android.myday.R
import com.obravia.android.spencer.core.data.card.SpencerTemplateCard
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder

class SummaryCard : SpencerTemplateCard<SummaryCardModel> {
    /**
     * Both dependencies are fetched lazily from the root scope on first use. Each navigation calls
     * clear() on this shared builder before setting the path and parameter.
     */
    private val spencerUriBuilder: SpencerUriBuilder by lazy { getKoin().rootScope.get<SpencerUriBuilder>() }
    private val routeManager: RouteManager by lazy { getKoin().rootScope.get<RouteManager>() }

    constructor(model: SummaryCardModel) : super(CARD_TYPE, model)
    constructor(config: String) : super(CARD_TYPE, config)
    constructor()

    /**
     * Components are listed as header, body, footer, and position is not used.
     */
    override fun createCardComponents(context: Context, model: SummaryCardModel, position: Int): List<ComponentModel> =
            listOf(
                    createHeader(context, model),
                    createBody(model),
                    createFooter(context)
            )

    /**
     * Android keeps only one click listener per view, so attaching again replaces the earlier
     * listener rather than adding a second one.
     */
    override fun onViewAttached(view: CellCardView<*>) {
        super.onViewAttached(view)
        view.setOnClickListener {
            routeManager.navigate(it.context.asCoreActivity(),
                spencerUriBuilder.clear()
                    .setPath("module_delhaizemyday/overview")
                    .setParam("pageKey", "all-tasks")
                    .build())
        }
    }

    /**
     * The extra pair maps the tasks_flags layout to SummaryFlagsModel, which is the type
     * createBody returns.
     */
    override fun provideComponentResolver(): ComponentResolver = ComponentResolver(listOf(
            ComponentLibrary.allTypes,
            listOf(
                    R.layout.tasks_flags to SummaryFlagsModel::class.java
            )
    ).flatten())

    private fun createHeader(context: Context, summary: SummaryCardModel): ComponentModel = CardCellHeaderModelNew.withUpdatedDate(
            moduleIcon = getIconTitle(),
            updatedDate = summary.updatedTime,
            title = getTitle(context, summary)
    )

    /**
     * The singular string is used only when totalTasks is exactly 1, and zero uses the plural
     * string. For example, a total of 3 replaces {{value}} in the plural string with "3".
     */
    private fun getTitle(context: Context, summary: SummaryCardModel) =
        if (summary.totalTasks == 1) {
            context.resources.getString(R.string.module_delhaizemyday_card_summary_title_single)
                .replace("{{value}}", summary.totalTasks.toString())
        } else {
            context.resources.getString(R.string.module_delhaizemyday_card_summary_title_multi)
                .replace("{{value}}", summary.totalTasks.toString())
        }

    private fun getIconTitle() = ImageViewStyle(R.drawable.ico_tasks, R.color.white_ripple_highlight)

    private fun createBody(summary: SummaryCardModel): ComponentModel = SummaryFlagsModel(
            high = summary.high,
            medium = summary.medium,
            normal = summary.normal
    )

    /**
     * This listener uses the context given to createCardComponents, while the card's click
     * listener uses the clicked view's own context.
     */
    private fun createFooter(context: Context): ComponentModel = CardCellFooterModel.singleButton(
            btnRightTitle = context.resources.getString(R.string.module_delhaizemyday_card_summary_action),
            btnRightListener = {
                routeManager.navigate(context.asCoreActivity(),
                    spencerUriBuilder.clear()
                        .setPath("module_delhaizemyday/overview")
                        .setParam("pageKey", "all-tasks")
                        .build())
            }
    )

    companion object {
        // Both constructors that take an argument pass this type to super.
        const val CARD_TYPE = "MYDAY_SUMMARY_CARD"
    }
}
