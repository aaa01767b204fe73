/*
 * Stores and reads strings in the user's settings for React Native code, under the module name
 * "NativePreferences". getKey namespaces every key, so JavaScript can only reach entries that
 * carry the "RN:" prefix.
 */
package co.galvania.android.reactnativebridge.bridged

import com.obravia.android.spencer.core.user.UserProvider
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

import org.koin.core.KoinComponent
import org.koin.core.inject

class RNNativePreferences(reactApplicationContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactApplicationContext), KoinComponent {

    private val userProvider: UserProvider by inject()

    override fun getName(): String {
        return "NativePreferences"
    }

    @ReactMethod
    fun getString(moduleIdentifier: String, key: String, promise: Promise) {
        val stringResult = userProvider.userSettings.getString(getKey(moduleIdentifier, key))
        promise.resolve(stringResult)
    }

    @ReactMethod
    fun setString(moduleIdentifier: String, key: String, value: String, promise: Promise) {
        userProvider.userSettings.setString(getKey(moduleIdentifier, key), value)
        // Resolves true once setString returns; this method has no rejection path.
        promise.resolve(true)
    }

    companion object {
        /**
         * The module identifier is part of the key, so ("chat", "theme") maps to "RN:chat:theme"
         * and does not collide with ("feed", "theme").
         */
        fun getKey(moduleIdentifier: String, key: String) = "RN:$moduleIdentifier:$key"
    }
}
