/*
 * Exposes a React Native module that forwards events from JS to a Koin-injected EventHubManager,
 * together with the activity held by RNHostKeeper.
 */
package co.galvania.android.reactnativebridge.bridged

import co.galvania.android.core.measurements.EventHubManager
import co.galvania.android.reactnativebridge.RNHostKeeper
import co.galvania.android.reactnativebridge.SpencerMapParser
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Passes event hub events from RN to native Android.
 */
class RNEventHub(reactApplicationContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactApplicationContext), KoinComponent {
    /**
     * Resolved lazily on first access, so Koin must have this definition registered before
     * sendEvent first runs.
     */
    private val eventHubManager: EventHubManager by inject()

    @ReactMethod
    fun sendEvent(entity: String, eventName: String, data: ReadableMap?) {
        // With no current activity the event is silently dropped; a null data map is passed on as
        // null without conversion.
        RNHostKeeper.currentActivity?.let { activity ->
            eventHubManager.sendEvent(activity, entity, eventName, data?.let { SpencerMapParser.nativeMapToMap(it) })
        }
    }

    override fun getName() = "NativeEventHub"
}
