/*
 * Registers this bridge's native modules with React Native and supplies no view managers. React
 * Native calls createNativeModules with its application context, and each listed module receives
 * that same context at construction, so all of them work against one bridge instance.
 */
package co.galvania.android.reactnativebridge

import android.view.View

import co.galvania.android.reactnativebridge.authentication.SpencerRNTokenManager
import co.galvania.android.reactnativebridge.bridged.RNAppInfo
import co.galvania.android.reactnativebridge.bridged.RNConstants
import co.galvania.android.reactnativebridge.bridged.RNDelhaizeMyDay
import co.galvania.android.reactnativebridge.bridged.RNEventHub
import co.galvania.android.reactnativebridge.bridged.RNNativeCoreFunction
import co.galvania.android.reactnativebridge.bridged.RNNativeFeatureFlags
import co.galvania.android.reactnativebridge.bridged.RNNativePreferences
import co.galvania.android.reactnativebridge.bridged.SpencerRNMediaPicker
import co.galvania.android.reactnativebridge.bridged.SurveyModuleReactNative
import co.galvania.android.reactnativebridge.components.SpencerRNDialogPresenter
import co.galvania.android.reactnativebridge.events.RNAppLifecycleEventEmitter
import co.galvania.android.reactnativebridge.events.RNScreenLifecycleEventEmitter
import co.galvania.android.reactnativebridge.events.SpencerRNEventEmitter
import co.galvania.android.reactnativebridge.navigation.SpencerRNNavigation

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ReactShadowNode
import com.facebook.react.uimanager.ViewManager

class SpencerReactPackage : ReactPackage {

    /**
     * Returns a new empty list, so this package adds no native UI components.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext) = ArrayList<ViewManager<View, ReactShadowNode<*>>>()

    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule> {
        // Each call builds a fresh instance of every module; JavaScript reaches each one by the
        // name its getName reports, for example "SpencerConstants" for SpencerRNConstants.
        return mutableListOf(
            SpencerRNNavigation(reactContext),
            SpencerRNDialogPresenter(reactContext),
            SpencerRNTokenManager(reactContext),
            SpencerRNConstants(reactContext),
            SpencerRNEventEmitter(reactContext),
            SpencerRNMediaPicker(reactContext),
            RNNativeCoreFunction(reactContext),
            SurveyModuleReactNative(reactContext),
            RNDelhaizeMyDay(reactContext),
            RNNativePreferences(reactContext),
            RNNativeFeatureFlags(reactContext),
            RNAppInfo(reactContext),
            RNConstants(reactContext),
            RNAppLifecycleEventEmitter(reactContext),
            RNScreenLifecycleEventEmitter(reactContext),
            RNEventHub(reactContext)
        )
    }
}
