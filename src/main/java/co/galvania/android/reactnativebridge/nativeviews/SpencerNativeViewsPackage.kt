/*
 * Registers the survey cards view manager with React Native and adds no native modules.
 */
package co.galvania.android.reactnativebridge.nativeviews

import co.galvania.android.reactnativebridge.nativeviews.views.ReactNativeNativeCard

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

class SpencerNativeViewsPackage : ReactPackage {
    /**
     * Each call builds a new ReactNativeNativeCard, which backs the RNTSurveysCardsList component.
     */
    override fun createViewManagers(reactContext: ReactApplicationContext): MutableList<ViewManager<*, *>>
    = mutableListOf(ReactNativeNativeCard())
    override fun createNativeModules(reactContext: ReactApplicationContext): MutableList<NativeModule>
    = mutableListOf()
}
