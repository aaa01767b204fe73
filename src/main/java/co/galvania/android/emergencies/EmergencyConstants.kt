/*
 * Names, API request keys, routes and parameter keys for the emergencies module.
 */
package co.galvania.android.emergencies

object EmergencyConstants {

    const val ANALYTICS_NAME = "emergencies"

    const val MODULE_NAME = "module_emergency"

    const val API_REQUEST_GET_EMERGENCY_DETAIL = "get_emergency_detail"
    const val API_REQUEST_GET_USER_EMERGENCIES = "get_user_emergencies"

    const val DESTINATION_EMERGENCY_DETAIL = "$MODULE_NAME/detail"
    /**
     * This expands to "module_emergency_detail", the underscore-joined React Native screen name,
     * unlike the slash-separated route above.
     */
    const val RN_DESTINATION_EMERGENCY_DETAIL = "${MODULE_NAME}_detail"

    const val PARAM_EMERGENCY_DETAIL_ID = "id"

}
