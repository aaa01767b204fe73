/*
 * Lists analytics entry points, each paired with a lowercase string; EntryActivity writes
 * DYNAMIC_LINK's value into the details query parameter.
 */
package co.galvania.android.core.app

enum class GenericAnalyticsEntryPoint(val value: String) {
    CARD("card"),
    DYNAMIC_LINK("dynamic_link"),
    OVERVIEW("overview"),
    DETAIL("detail"),
    GLOBAL_SEARCH("global_search"),
    DETAIL_SEARCH("detail_search"),
    PUSH_NOTIFICATION("push_notification"),
    MENU("menu"),
    QUICK_ACTION("quick_action"),
    USER_DETAIL("user_detail"),
    OTHER("other"),
}
