/*
 * Shared constants for the MyDay module: route URLs and React Native screen names built from one
 * module name, query and property keys, overview page values, task status strings, priorities and
 * push category. MyDayDestination uses the route, key and page values.
 */
package co.galvania.android.myday

object MyDayConstantsProvider {
    const val MODULE_NAME = "module_delhaizemyday"

    /**
     * Resolves to "module_delhaizemyday/overview".
     */
    const val DESTINATION_OVERVIEW_URL = "$MODULE_NAME/overview"
    const val DESTINATION_DETAIL_URL = "$MODULE_NAME/detail"
    /**
     * Underscore join gives "module_delhaizemyday_overview".
     */
    const val DESTINATION_OVERVIEW_REACT_NATIVE = "${MODULE_NAME}_overview"
    const val DESTINATION_DETAIL_REACT_NATIVE = "${MODULE_NAME}_detail"
    /**
     * The route reads the id under "task_id" and passes it to the screen as "taskId".
     */
    const val KEY_TASK_ID = "task_id"
    const val KEY_TASK_ID_RN = "taskId"

    /**
     * Used as both the query key and the property key, so the value passes through unchanged.
     */
    const val KEY_OVERVIEW_PAGE = "pageKey"
    const val OVERVIEW_PAGE_TODAY = "today"
    const val OVERVIEW_PAGE_ALL_TASKS = "all-tasks"

    const val MODULE_IDENTIFIER = "myday"
    const val SEARCH_MODEL_API_NAME = "spencer_my_day.model.task.filter"
    const val ACTION_SEARCH_FOR_MODEL = "search_for_model"

    //Task status
    const val TASK_STATUS_OPEN = "open"
    const val TASK_STATUS_COMPLETED = "completed"
    const val TASK_STATUS_ONGOING = "ongoing"
    const val TASK_STATUS_DUE = "due"
    const val TASK_STATUS_OVERDUE = "overdue"
    const val TASK_STATUS_CLOSED = "closed"
    const val TASK_STATUS_EXPIRED = "expired"

    const val PUSH_CATEGORY_NAME = "delhaizemyday-urgent-task"
    const val TASK_PRIORITY_CRITICAL = 1
    const val TASK_PRIORITY_MEDIUM = 2
    const val TASK_PRIORITY_NORMAL = 3
    const val TASK_TYPE_CRITICAL = "urgent"
}
