/*
 * Turns a task and its categories into a clickable search list cell. The task publication title
 * becomes the heading, and the subtitle joins the category names with a localized status line that
 * carries the formatted due date. Clicking the cell opens the task detail route keyed by the task
 * id. The router and URI builder come from Koin, and the date formatter is built once on first
 * access.
 */
package co.galvania.android.myday

import android.content.Context
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.componentsv2.listcell.search.ListCellSearchDefaultModel
import co.galvania.android.core.extensions.asCoreActivity
import co.galvania.android.core.view.ImageView.ImageViewStyle
import co.galvania.android.myday.api.model.MyTaskModel
import co.galvania.android.myday.api.model.taskPublication.CategoryModel
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormatter
import org.joda.time.format.DateTimeFormatterBuilder
import org.koin.core.KoinComponent
import org.koin.core.inject

class MyDaySearchProvider(val context: Context) : KoinComponent {

    private val routeManager: RouteManager by inject()
    private val spencerUriBuilder: SpencerUriBuilder by inject()

    /**
     * Prints a two-digit day and a short month name, so in English 5 March becomes "05 Mar".
     */
    private val taskDateTimeFormatter: DateTimeFormatter by lazy {
        DateTimeFormatterBuilder()
            .appendDayOfMonth(2)
            .appendLiteral(' ')
            .appendMonthOfYearShortText()
            .toFormatter()
    }

    fun createMyDayItem(item: MyTaskModel, categoryModels: List<CategoryModel>): ListCellSearchDefaultModel {
        val listCellSearchModel = ListCellSearchDefaultModel(
                null,
                item.task_publication.content_title,
                getTaskDescription(item, categoryModels),
                ImageViewStyle(R.drawable.ico_chevron)
        )
        // Navigation happens only when the view's context resolves to a core activity; otherwise
        // the click is ignored.
        listCellSearchModel.onClick = { view, _ ->
            val activity = view.context.asCoreActivity()
            if (activity != null) {
                // The builder is cleared first so that no path or parameters from an earlier build
                // carry into this route.
                routeManager.navigate(activity, spencerUriBuilder.clear()
                        .setPath("module_delhaizemyday/detail")
                        .setParam("task_id", item.id.toString())
                        .build())
            }
        }
        listCellSearchModel.enabled = IsEnabled.ENABLED_WITH_CLICK

        return listCellSearchModel
    }

    private fun getTaskDescription(task: MyTaskModel, categoryModels: List<CategoryModel>): String =
            StringBuilder().apply {
                // With categories Fruit and Bakery this yields "Fruit, Bakery - " followed by the
                // status text; an empty category list leaves just " - " before it.
                append(categoryModels.map { it.name }.joinToString(", "))
                append(" - ")
                append(getTaskStatusDescription(task))
            }.toString()

    private fun getTaskStatusDescription(task: MyTaskModel): String {
        val formattedDateTime = taskDateTimeFormatter.print(DateTime(task.task_publication.due_date))
        // An unrecognized status yields empty text, so the subtitle ends after the separator and
        // shows no date.
        val taskDueDate = when (task.status) {
            "open" -> context.getString(R.string.module_delhaizemyday_search_open_task_duedate)
            "closed" -> context.getString(R.string.module_delhaizemyday_search_open_task_completiondate)
            "expired" -> context.getString(R.string.module_delhaizemyday_search_open_task_expireddate)
            else -> ""
        }
        // The localized text holds a {{date}} placeholder for the formatted date
        return taskDueDate.replace("{{date}}", formattedDateTime)
    }
}
