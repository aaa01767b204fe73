/*
 * Builds the task assistant's dashboard card from a list of tasks: a header with an icon, the
 * card's creation date and a count-based title, a body with one summary row per task type, and a
 * footer button. The config carries the task list, and the header and body each read it. Both the
 * footer button and a tap on the attached card view open the type overview route through the
 * injected URI builder and route manager.
 */
package co.galvania.android.rn.taskassistant.card

import android.content.Context

import co.selrania.android.spencer.core.R as CoreR
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.card.cell.CardCellFooterModel
import co.galvania.android.core.components.card.cell.CardCellHeaderModelNew
import co.galvania.android.core.components.card.cell.CellCardView
import co.galvania.android.core.componentsv2.listcell.summary.card.ListCellSummaryModel
import co.galvania.android.core.componentsv2.listcell.summary.item.ListCellSummaryItemModel
import co.galvania.android.core.extensions.asCoreActivity
import co.galvania.android.core.view.ImageView.ImageViewSource
import co.galvania.android.core.view.ImageView.ImageViewStyle
import co.galvania.android.rn.taskassistant.R
import co.galvania.android.rn.taskassistant.model.TaskDetailModel
import co.galvania.android.rn.taskassistant.model.TaskType

import com.obravia.android.spencer.core.data.card.SpencerTemplateCard
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder

import org.joda.time.DateTime
import org.koin.core.KoinComponent
import org.koin.core.inject

class TaskCard : SpencerTemplateCard<TaskCardConfig>, KoinComponent {

    /**
     * Both dependencies come from Koin through inject(), which resolves them lazily on first use,
     * here during navigation.
     */
    private val spencerUriBuilder: SpencerUriBuilder by inject()
    private val routeManager: RouteManager by inject()

    constructor() : super()

    /**
     * Both config-taking constructors pass the same "TASK_CARD" key to the base card, with either
     * a JSON string or a ready config.
     */
    constructor(configJson: String?) : super("TASK_CARD", configJson)

    constructor(config: TaskCardConfig) : super("TASK_CARD", config)

    override fun createCardComponents(
        context: Context,
        model: TaskCardConfig,
        position: Int
    ): List<ComponentModel> {
        // Sections are returned in display order: header, body, then footer.
        return listOf(
            getHeader(context, model.tasks),
            getBody(context, model.tasks),
            getFooter(context)
        )
    }

    private fun getHeader(context: Context, tasks: List<TaskDetailModel>): ComponentModel =
        CardCellHeaderModelNew.withUpdatedDate(
            getIconTitle(),
            getLastUpdateDateTime(),
            getTitle(context, tasks.size)
        )

    /**
     * The single form applies only when the count is exactly one, so zero uses the multi form; for
     * example, 0 tasks gives the multi title with "{{value}}" replaced by "0".
     */
    private fun getTitle(context: Context, tasksCount: Int): String {
        val titleRes =
            if (tasksCount == 1) R.string.module_taskassistant_card_summary_title_single else R.string.module_taskassistant_card_summary_title_multi
        return context.getString(titleRes).replace("{{value}}", tasksCount.toString())
    }

    private fun getIconTitle(): ImageViewStyle =
        ImageViewStyle(CoreR.drawable.ico_tasks, CoreR.color.icons)

    /**
     * The header's updated date is the base card's creationDate.
     */
    private fun getLastUpdateDateTime(): DateTime = DateTime(creationDate)

    // One summary line per task type; types without a title or icon are left out
    private fun getBody(context: Context, tasks: List<TaskDetailModel>): ComponentModel {
        // groupBy keeps the order in which each type first appears, so tasks [HOLIDAY, SHIFTSWAP,
        // HOLIDAY] give a HOLIDAY row built with count 2, then a SHIFTSWAP row with count 1.
        val itemsGrouped = tasks.groupBy { task ->
            task.type
        }.map { (type, tasks) ->
            val itemTitle = getBodyItemTitle(context, tasks.size, type)
            val itemIcon = getBodyItemIcon(type)
            if (itemTitle != null && itemIcon != null) ListCellSummaryItemModel.normal(
                title = itemTitle,
                iconLeft = itemIcon
            ) else null
        }.filterNotNull()
        // When no task type is recognised, the summary gets an empty item list.
        return ListCellSummaryModel(itemsGrouped)
    }

    private fun getFooter(context: Context): ComponentModel {
        return CardCellFooterModel.singleButton(
            context.getString(R.string.core_general_showall)
        ) { goToTypeOverview(context) }
    }

    private fun goToTypeOverview(context: Context) {
        // The injected builder is reused across calls, so it is cleared before the path is set and
        // the URI built.
        spencerUriBuilder.clear()
        spencerUriBuilder.setPath("module_taskassistant/type_overview")
        routeManager.navigate(context.asCoreActivity(), spencerUriBuilder.build())
    }

    private fun getBodyItemTitle(context: Context, value: Int, taskType: String): String? {
        // Here a count of one or less picks the single resource, unlike the header, which needs
        // exactly one; any type other than the four listed maps to null, and the row is dropped.
        return when (TaskType.parse(taskType)) {
            TaskType.SHOPPING_CART -> {
                val titleRes =
                    if (value <= 1) R.string.module_taskassistant_q8_overview_title_cart_single else R.string.module_taskassistant_q8_overview_title_cart_single
                context.getString(titleRes)
            }
            TaskType.HOLIDAY -> {
                val titleRes =
                    if (value <= 1) R.string.module_taskassistant_overview_title_absences_holidays_single else R.string.module_taskassistant_overview_title_absences_holidays_multi
                context.getString(titleRes)
            }
            TaskType.SHIFTSWAP -> {
                val titleRes =
                    if (value <= 1) R.string.module_taskassistant_overview_title_shift_single else R.string.module_taskassistant_overview_title_shift_multi
                context.getString(titleRes)
            }
            TaskType.CIRCUMSTANTIAL -> {
                val titleRes =
                    if (value <= 1) R.string.module_taskassistant_overview_title_absences_other_single else R.string.module_taskassistant_overview_title_absences_other_multi
                context.getString(titleRes)
            }
            else -> null
        }?.let { selectedTitle ->
            if (selectedTitle.contains("{{value}}")) {
                selectedTitle.replace("{{value}}",value.toString())
            } else {
                selectedTitle
            }
        }
    }

    private fun getBodyItemIcon(taskType: String): ImageViewSource? {
        // A type gets an icon only if it also gets a title above; a null here also removes the row
        // in getBody.
        val icon = when (TaskType.parse(taskType)) {
            TaskType.SHOPPING_CART -> ImageViewSource.icon(R.drawable.ico_shoppingcart)
            TaskType.HOLIDAY -> ImageViewSource.icon(R.drawable.ico_absences_holiday)
            TaskType.SHIFTSWAP -> ImageViewSource.icon(R.drawable.ico_myshift)
            TaskType.CIRCUMSTANTIAL -> ImageViewSource.icon(R.drawable.ico_absences_other)
            else -> null
        }
        return icon
    }

    override fun onViewAttached(view: CellCardView<*>) {
        super.onViewAttached(view)

        // The whole card opens the same overview as the footer button, using the clicked view's
        // context for navigation.
        view.setOnClickListener {
            goToTypeOverview(it.context)
        }
    }

}
