/*
 * An otherwise empty React Native native module; JavaScript finds it by the name getName returns,
 * so changing that string breaks lookups.
 */
package co.galvania.android.reactnativebridge.events

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule

class RNScreenLifecycleEventEmitter(reactApplicationContext: ReactApplicationContext) : ReactContextBaseJavaModule(
    reactApplicationContext
) {
    override fun getName(): String {
        return "NativeScreenLifecycleEmitter"
    }
}
