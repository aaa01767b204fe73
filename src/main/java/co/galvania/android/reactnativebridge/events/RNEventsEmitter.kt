package co.galvania.android.reactnativebridge.events

import co.galvania.android.reactnativebridge.SpencerMapParser
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter

/**
 * [RNEventsEmitter]. Serves as a base class for other singletons.
 *
 * All react events need to be relayed through this class (or subclasses). The [RCTDeviceEventEmitter]
 * emitter should be had, from RN. This reference should be saved here through the [registerRNEmitter]
 * method.
 *
 * If it's known that RN is ready and available, the [sendEvent] method may be called with no worries,
 * the class handles storing locally, returning when there is access to RN.
 */
open class RNEventsEmitter {

    /**
     * Null until registration; while null, sendEvent queues events instead of dropping them.
     */
    private var rnEventEmitter: RCTDeviceEventEmitter? = null

    private val eventQueue: MutableList<ReactDataRequest> = mutableListOf()

    /**
     * Receive a reference to [RCTDeviceEventEmitter]. This can be had as such:
     * ```
     * var jsModule: DeviceEventManagerModule.RCTDeviceEventEmitter? = null
     *
     * override fun initialize() {
     *      super.initialize()
     *      jsModule = reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
     *      jsModule?.let {
     *           rnEventEmitter?.registerRNEmitter(it)
     *      }
     *  }
     *  ```
     */
    @Synchronized
    private fun setRnEventEmitter(value: RCTDeviceEventEmitter?) {
        // A null value is ignored, so a set emitter is never cleared here.
        value?.let {
            rnEventEmitter = value
            executePendingDataRequests()
        }
    }

    /**
     * Registers the react-native event emitter and sends any queued events.
     */
    fun registerRNEmitter(rnEventEmitter: RCTDeviceEventEmitter) {
        setRnEventEmitter(rnEventEmitter);
    }

    @Synchronized
    private fun executePendingDataRequests() {
        // rnEventEmitter is already set here, so each call emits directly, in queue order.
        for (request in eventQueue) {
            sendEvent(request.name, request.body)
        }
        // Cleared only after every queued event has been sent.
        eventQueue.clear()
    }

    @Synchronized
    open fun sendEvent(name: String, body: Map<String, Any>) {
        if (rnEventEmitter == null) {
            eventQueue.add(ReactDataRequest(name, body))
        } else {
            rnEventEmitter?.let {
                // The body becomes a WritableMap only at emit time; queued events keep the
                // original map.
                it.emit(name, SpencerMapParser.mapToWritableMap(body))
            }
        }
    }
}
