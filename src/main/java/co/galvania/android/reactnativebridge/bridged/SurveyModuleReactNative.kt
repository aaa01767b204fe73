/*
 * Receives survey completions from React Native and routes them by type: linked surveys go to the
 * news module's shared callback, and card surveys are announced as an event to remove that survey.
 */
package co.galvania.android.reactnativebridge.bridged

import co.galvania.android.core.module.shared.ModuleSharedCallbacks
import co.galvania.android.reactnativebridge.events.SpencerRNEvents

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap

class SurveyModuleReactNative(reactApplicationContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactApplicationContext) {

    override fun getName(): String = "NativeSurveysModule"

    @ReactMethod
    fun completedSurvey(surveyId: Int, type: String, result: ReadableMap) {
        // Types other than the two listed are ignored; for "card" the id is sent as text, so 42
        // becomes "42", and the result map is not used.
        when (type) {
            "linked_survey" -> {
                //forward to news pages! (this is hardcoded linked survey and rn eexpects newsmodule
                ModuleSharedCallbacks.execute(
                    moduleName = "NewsModule",
                    callbackName = "completedSurvey",
                    data = hashMapOf("id" to surveyId, "result" to result)
                )
            }
            "card" -> {
                SpencerRNEvents.notifyNewAction(
                    name = "EVENT_REMOVE_SURVEY",
                    data = surveyId.toString()
                )
            }
        }
    }

}
