/*
 * Shared keys, route URLs and screen names used by the news module's navigation, pushes and
 * surveys.
 */
package co.galvania.android.news

object NewsConstants {
    const val MODULE_NAME = "module_companynews"
    const val MODULE_ANALYTICS_NAME = "company_news"
    const val KEY_NEWS_ITEM_ID = "news_item_id"
    const val KEY_ATTACHMENT_ID = "attachmentId"
    const val KEY_TOPIC_ID = "KEY_TOPIC_ID"
    const val KEY_TOPIC_NAME = "KEY_TOPIC_NAME"
    const val PUSH_DIGEST_MAIL_CATEGORY_NAME = "news-digest"

    /**
     * Routes are prefixed with MODULE_NAME, so this resolves to "module_companynews/overview".
     */
    const val DESTINATION_NEWS_OVERVIEW = "$MODULE_NAME/overview"
    const val DESTINATION_ITEM_DETAIL = "$MODULE_NAME/item_detail"
    const val DESTINATION_ITEM_DETAIL_ATTACHMENT = "$MODULE_NAME/item_detail/attachment"

    const val RN_DETAIL_V2_SCREEN = "${MODULE_NAME}_detail_v2"

    const val PUSH_CATEGORY_NAME = "news-item"

    const val SURVEY_NEWS_ID = "news_id"
    const val SURVEY_CARD_NAME: String = "FORMS_SURVEY_CARD"
    const val SURVEY_MODEL_ANSWERS = "survey_answers"
    const val SURVEY_MODEL_SURVEY = "survey"
    /**
     * Both survey id keys are the plain string "id", which is also used for the React Native
     * detail screen's item id.
     */
    const val SURVEY_MODEL_SURVEY_ID = "id"
    const val KEY_SURVEY_ID = "id"
}
