package co.galvania.android.reactnativebridge.events

/**
 * Events dispatched to react-native to notify of app lifecycle events (user changes, app changes, etc). See
 * [RNAppLifecycleEvents] for more info
 */
enum class RNAppLifecycleEventTypes(val asString: String) {
    /**
     * asString is the event name emitted; react-native listeners must use these exact strings.
     */
    USER_UPDATED("userUpdated"),
    LOCALE_UPDATED("localeUpdated"),
    ENABLED_MODULES_UPDATED("enabledModulesUpdated"),
    COMPANY_CONFIG_UPDATED("companyConfigUpdated"),
    LOGIN("login"),
    LOGOUT("logout"),
    FOREGROUND("foreground"),
    BACKGROUND("background")
}
