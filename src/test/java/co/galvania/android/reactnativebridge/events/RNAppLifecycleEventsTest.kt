/*
 * Checks that lifecycle events sent before any JS emitter is registered are held, then delivered
 * in order ahead of later events once an emitter arrives.
 */
package co.galvania.android.reactnativebridge.events

import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import org.junit.Assert.assertEquals
import org.junit.Test

class RNAppLifecycleEventsTest {

    @Test
    fun eventSentBeforeTheReactContextReachesJsOnceTheEmitterIsRegistered() {
        RNAppLifecycleEvents.sendEvent(RNAppLifecycleEventTypes.LOGIN)

        val emitter = RCTDeviceEventEmitter()
        RNAppLifecycleEvents.registerRNEmitter(emitter)
        RNAppLifecycleEvents.sendEvent(RNAppLifecycleEventTypes.FOREGROUND)

        assertEquals(listOf("login", "foreground"), emitter.events.map { it.name })
        // The held login event carries an empty map as its data.
        assertEquals(emptyMap<String, Any>(), (emitter.events[0].data as ReadableMap).toHashMap())
    }
}
