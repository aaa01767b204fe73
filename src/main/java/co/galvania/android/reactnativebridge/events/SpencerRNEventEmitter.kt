/*
 * Exposes a React Native module named SpencerEventEmitter through which JavaScript hands back
 * data-request results, which are converted to JSON text and passed to
 * SpencerRNEvents.notifyDataReceived.
 */
package co.galvania.android.reactnativebridge.events

import co.galvania.android.reactnativebridge.SpencerMapParser
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import org.json.JSONException

class SpencerRNEventEmitter(reactApplicationContext: ReactApplicationContext) : ReactContextBaseJavaModule(
    reactApplicationContext
) {
    @ReactMethod
    @Throws(JSONException::class)
    fun didReceiveData(result: ReadableMap?, dataRequestName: String) {
        // A null result is dropped, so no notification is sent for that request name.
        result?.let {
            SpencerRNEvents.notifyDataReceived(dataRequestName, SpencerMapParser.toJson(result).toString())
        }
    }

    override fun getName(): String {
        return "SpencerEventEmitter"
    }
}
