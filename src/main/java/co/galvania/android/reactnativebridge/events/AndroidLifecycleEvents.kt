package co.galvania.android.reactnativebridge.events

/**
 * Events coming from the native (Android) app
 */
enum class AndroidLifecycleEvents(val viewLifecycleEventName: String) {
    /**
     * Names match RNScreenLifecycleEventTypes strings, except ON_LANGUAGE_CHANGE.
     */
    ON_START("willFocus"),
    ON_RESUME("didFocus"),
    ON_PAUSE("willUnfocus"),
    ON_STOP("didUnfocus"),
    ON_LANGUAGE_CHANGE("spencerLanguageChanged")
}
