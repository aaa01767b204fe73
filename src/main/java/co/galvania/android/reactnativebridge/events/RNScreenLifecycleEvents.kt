package co.galvania.android.reactnativebridge.events

object RNScreenLifecycleEvents : RNEventsEmitter() {

    /**
     * Key for the screen instance id in every event body this object sends.
     */
    private val INSTANCE_ID_PARAM = "instanceId"

    /**
     * Sends an event to react-native. See [RNScreenLifecycleEventTypes] for more information.
     */
    fun sendEvent(eventType: RNScreenLifecycleEventTypes, instanceId: String) {
        // the screen instance id is sent along with these events
        super.sendEvent(eventType.asString, mapOf(INSTANCE_ID_PARAM to instanceId))
    }
}
