/*
 * Forwards link-open analytics from JavaScript to the injected SpencerLinkLibraryAnalytics. The
 * link type and entry point travel as integers. getConstants exposes the ordinals of LinkType and
 * LinkEntryPoint, and trackLink indexes values() with the numbers it receives to rebuild both
 * enums.
 */
package co.galvania.android.reactnativebridge.analytics

import co.galvania.android.core.analytic.SpencerLinkLibraryAnalytics
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class SpencerLinkLibraryAnalyticsReact constructor(
  private val nativeSpencerLinkLibraryAnalytics: SpencerLinkLibraryAnalytics,
  reactApplicationContext: ReactApplicationContext
) : ReactContextBaseJavaModule(reactApplicationContext) {

  /**
   * Both enum lookups run before the native call, so an out-of-range type or entry_point throws
   * and nothing is tracked. For example, sending linkType.mobileApplication and
   * linkEntryPoint.card passes LinkType.MOBILE_APPLICATION and LinkEntryPoint.CARD.
   */
  @ReactMethod
  fun trackLink(id:String, name:String, type:Int, entry_point:Int, card_type:String) =
    nativeSpencerLinkLibraryAnalytics.trackLink(id, name, SpencerLinkLibraryAnalytics.LinkType.values()[type], SpencerLinkLibraryAnalytics.LinkEntryPoint.values()[entry_point], card_type)

  /**
   * The key names here are the vocabulary JavaScript uses. An enum constant added without a
   * matching pair can be reached only by a hard-coded number.
   */
  override fun getConstants(): Map<String, Any> = mapOf(
    Pair("linkType", mapOf(
      Pair("webLink", SpencerLinkLibraryAnalytics.LinkType.WEB_LINK.ordinal),
      Pair("mobileApplication", SpencerLinkLibraryAnalytics.LinkType.MOBILE_APPLICATION.ordinal),
      Pair("desktopApplication", SpencerLinkLibraryAnalytics.LinkType.DESKTOP_APPLICATION.ordinal)
    )),
    Pair("linkEntryPoint", mapOf(
      Pair("card", SpencerLinkLibraryAnalytics.LinkEntryPoint.CARD.ordinal),
      Pair("dynamicLink", SpencerLinkLibraryAnalytics.LinkEntryPoint.DYNAMIC_LINK.ordinal),
      Pair("overview", SpencerLinkLibraryAnalytics.LinkEntryPoint.OVERVIEW.ordinal),
      Pair("detail", SpencerLinkLibraryAnalytics.LinkEntryPoint.DETAIL.ordinal),
      Pair("globalSearch", SpencerLinkLibraryAnalytics.LinkEntryPoint.GLOBAL_SEARCH.ordinal),
      Pair("detailSearch", SpencerLinkLibraryAnalytics.LinkEntryPoint.DETAIL_SEARCH.ordinal),
      Pair("pushNotification", SpencerLinkLibraryAnalytics.LinkEntryPoint.PUSH_NOTIFICATION.ordinal),
      Pair("menu", SpencerLinkLibraryAnalytics.LinkEntryPoint.MENU.ordinal),
      Pair("quickAction", SpencerLinkLibraryAnalytics.LinkEntryPoint.QUICK_ACTION.ordinal),
      Pair("userDetail", SpencerLinkLibraryAnalytics.LinkEntryPoint.USER_DETAIL.ordinal),
      Pair("other", SpencerLinkLibraryAnalytics.LinkEntryPoint.OTHER.ordinal)
    ))
  )

  override fun getName(): String {
    return "LinkLibraryAnalytics"
  }
}
