/*
 * Holds names for a messaging module: react-native screen names, routes built from MODULE_NAME, a
 * card type, parameter keys and push categories.
 */
package co.galvania.android.rn.messaging

object MessagingConstants {

    const val MODULE_NAME = "module_messaging"

    const val OVERVIEW_SCREEN_NAME = "module_messaging_overview"
    const val DETAILS_SCREEN_NAME = "module_messaging_detail"
    const val MESSAGING_IMAGE_GALLERY_SCREEN_NAME = "module_messaging_image_gallery"

    /**
     * These expand to module_messaging/overview and similar, which differ from ChatDestination's
     * module_chat routes.
     */
    const val MESSAGING_OVERVIEW_ROUTE = "$MODULE_NAME/overview"
    const val MESSAGING_DETAIL_ROUTE = "$MODULE_NAME/detail"
    const val MESSAGING_IMAGE_GALLERY_ROUTE = "$MODULE_NAME/image_gallery"

    const val CARD_TYPE_MESSAGING_RECENT = "${MODULE_NAME}_card_type_recent"

    /**
     * The native keys are hyphenated while the react-native ones below are camelCase, so a value
     * must be renamed when it is passed across.
     */
    const val PARAM_CHANNEL_SID_NATIVE = "channel-sid"
    const val PARAM_SERVICE_SID_NATIVE = "service-sid"

    const val PARAM_CHANNEL_SID_RN = "channelSid"
    const val PARAM_SERVICE_SID_RN = "serviceSid"

    const val PARAM_CURRENT_USER_SERVICE_UUID = "currentUserServiceUuid"

    const val PARAM_USER = "user"

    /**
     * Push category names
     */
    const val PUSH_COMPANY_NEW_MESSAGE = "company-new-message"
    const val PUSH_DEFAULT_NEW_MESSAGE = "default-new-message"
    const val PUSH_NEW_USER = "message-new-user"
}
