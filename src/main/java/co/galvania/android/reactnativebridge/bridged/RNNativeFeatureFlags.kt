/*
 * Lets JavaScript ask whether a native feature flag is enabled by its string key, under the module
 * name "NativeFeatureFlags". An unknown key resolves false instead of rejecting.
 */
package co.galvania.android.reactnativebridge.bridged

import co.galvania.android.core.featureflags.SPFeatureFlagProvider
import co.galvania.android.core.featureflags.config.FeatureFlag

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

import org.koin.core.KoinComponent

class RNNativeFeatureFlags(reactApplicationContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactApplicationContext), KoinComponent {

    override fun getName(): String {
        return "NativeFeatureFlags"
    }

    @ReactMethod
    fun isEnabled(key: String, promise: Promise) {
        // Scans all FeatureFlag entries for the first whose key equals the given string exactly.
        val matchingFlag = FeatureFlag.values()
            .firstOrNull { featureFlag -> featureFlag.key == key }

        matchingFlag?.let {
            promise.resolve(SPFeatureFlagProvider.isFeatureEnabled(it))
        } ?: promise.resolve(false)
    }
}
