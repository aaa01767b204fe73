/*
 * Forwards document-open analytics from JavaScript to the injected
 * SpencerDocumentLibraryAnalytics. The numeric entry point is turned into an enum value on the
 * way.
 */
package co.galvania.android.reactnativebridge.analytics

import co.galvania.android.core.analytic.SpencerDocumentLibraryAnalytics
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class SpencerDocumentLibraryAnalyticsReact constructor(
  private val nativeSpencerDocumentLibraryAnalytics: SpencerDocumentLibraryAnalytics,
  reactApplicationContext: ReactApplicationContext
) : ReactContextBaseJavaModule(reactApplicationContext) {

  /**
   * entry_point is used as an index into DocumentEntryPoint.values(), so 0 selects the first
   * declared constant, and a negative or too-large number throws before anything is tracked. No
   * constants are exported here, so JavaScript must send numbers that match the enum's declaration
   * order.
   */
  @ReactMethod
  fun trackDocument(storage_id:String, document_name:String, entry_point:Int, mimetype:String, file_size:Int, card_type:String) =
    nativeSpencerDocumentLibraryAnalytics.trackDocument(storage_id, document_name, SpencerDocumentLibraryAnalytics.DocumentEntryPoint.values()[entry_point], mimetype, file_size, card_type)

  override fun getName(): String {
    return "DocumentLibraryAnalytics"
  }
}
