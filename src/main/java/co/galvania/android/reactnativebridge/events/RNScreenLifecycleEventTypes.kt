package co.galvania.android.reactnativebridge.events

/**
 * Events dispatched to react-native to notify of app screen lifecycle events. See
 * [RNScreenLifecycleEvents] for more info
 */
enum class RNScreenLifecycleEventTypes(val asString: String) {
    /**
     * Same strings as AndroidLifecycleEvents, so both name the same events.
     */
    WILL_FOCUS("willFocus"),
    DID_FOCUS("didFocus"),
    WILL_UNFOCUS("willUnfocus"),
    DID_UNFOCUS("didUnfocus"),
}
