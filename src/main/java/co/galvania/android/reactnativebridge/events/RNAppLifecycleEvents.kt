package co.galvania.android.reactnativebridge.events

/**
 * Singleton, so one queue and emitter serve every app-event caller.
 */
object RNAppLifecycleEvents : RNEventsEmitter() {

    /**
     * Sends an event to react-native. See [RNAppLifecycleEventTypes] for more information.
     */
    fun sendEvent(eventType: RNAppLifecycleEventTypes) {
        // no data to be sent along with these events
        super.sendEvent(eventType.asString, emptyMap())
    }
}
