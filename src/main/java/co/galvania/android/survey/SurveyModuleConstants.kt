package co.galvania.android.survey

// Constants for Survey Module
object SurveyModuleConstants {

    // Analytics name
    const val ANALYTICS_NAME = "survey"

    // Module name
    const val MODULE_NAME = "module_surveys"

    // Supported push notification category name
    const val NAME_PUSH_NOTIFICATIONS = "survey"
}
