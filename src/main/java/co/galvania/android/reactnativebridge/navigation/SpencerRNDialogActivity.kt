package co.galvania.android.reactnativebridge.navigation

import android.content.Intent

import co.galvania.android.core.app.CoreActivity
import com.obravia.android.spencer.core.utils.GsonParser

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
         * @param initialProperties The initial properties `Map`, passed to RN as JSON
         */
        public fun create(
            activity: CoreActivity,
            reactNativeModuleName: String,
            spencerModuleName: String,
            initialProperties: Map<String, Any>
        ): Intent {

            // The three extras below are the whole payload, so the receiving side must read them
            // under these exact key strings.
            return Intent(activity, SpencerRNDialogActivity::class.java).apply {
                putExtra("KEY_REACT_NATIVE_MODUlE", reactNativeModuleName)
                putExtra("KEY_SPENCER_MODUlE", spencerModuleName)
                // Sent as JSON, which SpencerReactNativeActivity parses back.
                putExtra("KEY_INITIAL_PROPS", GsonParser.singleton.GsonDataToString(initialProperties))
            }
        }
    }
}
