/*
 * Exposes three My Day analytics events to JavaScript. Each call is handed on to the injected
 * SpencerDelhaizeMyDayAnalytics argument for argument, with no conversion or checking.
 */
package co.galvania.android.reactnativebridge.analytics

import co.galvania.android.core.analytic.SpencerDelhaizeMyDayAnalytics
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class SpencerDelhaizeMyDayAnalyticsReact constructor(
  private val nativeSpencerDelhaizeMyDayAnalytics: SpencerDelhaizeMyDayAnalytics,
  reactApplicationContext: ReactApplicationContext
) : ReactContextBaseJavaModule(reactApplicationContext) {

  /**
   * Callable from JavaScript. The strings and the numeric file_size pass straight through to the
   * native tracker.
   */
  @ReactMethod
  fun trackAttachment(attachment_name:String, task_id:String, task_name:String, mimetype:String, attachment_storage_id:String, file_size:Int) =
    nativeSpencerDelhaizeMyDayAnalytics.trackAttachment(attachment_name, task_id, task_name, mimetype, attachment_storage_id, file_size)

  @ReactMethod
  fun trackOverviewCategory(category_id:String, category_name:String) =
    nativeSpencerDelhaizeMyDayAnalytics.trackOverviewCategory(category_id, category_name)

  @ReactMethod
  fun trackPrint(task_id:String, task_name:String) =
    nativeSpencerDelhaizeMyDayAnalytics.trackPrint(task_id, task_name)

  /**
   * React Native registers the module under this string, so JavaScript reaches these methods as
   * DelhaizeMyDayAnalytics, not by the class name.
   */
  override fun getName(): String {
    return "DelhaizeMyDayAnalytics"
  }
}
