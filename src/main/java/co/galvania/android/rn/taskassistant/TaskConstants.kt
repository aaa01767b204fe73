/*
 * Collects the string keys of the task assistant: the module name, the routes and screen names
 * derived from it, the parameter names and the card type key.
 */
package co.galvania.android.rn.taskassistant

object TaskConstants {
    const val MODULE_NAME = "module_taskassistant"

    /**
     * Routes join with a slash, as in "module_taskassistant/type_overview", while the paired names
     * join with an underscore, as in "module_taskassistant_type_overview".
     */
    const val ROUTE_TYPE_OVERVIEW = "$MODULE_NAME/type_overview"
    const val TASK_ASSISTANT_TYPE_OVERVIEW = "${MODULE_NAME}_type_overview"

    const val ROUTE_CATEGORY_OVERVIEW = "$MODULE_NAME/category_overview"
    const val TASK_ASSISTANT_CATEGORY_OVERVIEW = "${MODULE_NAME}_category_overview"

    const val ROUTE_DETAIL = "$MODULE_NAME/detail"
    const val TASK_ASSISTANT_DETAIL_NAME = "${MODULE_NAME}_detail"

    const val PARAM_TASK_TYPE = "task_type"
    const val PARAM_TASK_TYPE_RN = "taskType" // RN needs task type in camel case

    const val PARAM_TASK_ID = "task_id"

    /**
     * This key maps the card_cell layout to TaskCard in getSupportedCardTypes.
     */
    const val TASK_CARD_TYPE = "TASK_CARD"
}
