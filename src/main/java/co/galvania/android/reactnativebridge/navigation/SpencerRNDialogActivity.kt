package co.galvania.android.reactnativebridge.navigation

import android.content.Intent

import co.galvania.android.core.app.CoreActivity

/**
 * Custom Activity for RN Screens that will be shown as a dialog.
 */
public class SpencerRNDialogActivity : SpencerReactNativeActivity() {

    public companion object IntentFactory {

        /**
         * Returns an `Intent` to display a react-native screen on android.
         *
         * @param activity the calling activity
         * @param reactNativeModuleName The name of the module to launch inside the rn component
         * @param spencerModuleName the calling spencer module
         * @param initialProperties The initial properties `Map`, passed to RN in its string form
         */
        public fun create(
            activity: CoreActivity,
            reactNativeModuleName: String,
            spencerModuleName: String,
            initialProperties: Map<String, Any>
        ): Intent {

            // The Intent's component is SpencerReactNativeActivity, and the three extras below are
            // the whole payload, so the receiving side must read them under these exact key
            // strings.
            return Intent(activity, SpencerReactNativeActivity::class.java).apply {
                putExtra("KEY_REACT_NATIVE_MODUlE", reactNativeModuleName)
                putExtra("KEY_SPENCER_MODUlE", spencerModuleName)
                // Sent as Map.toString(), not as structured data: mapOf("a" to 1, "b" to "x")
                // arrives as "{a=1, b=x}".
                putExtra("KEY_INITIAL_PROPS", initialProperties.toString())
            }
        }
    }
}
