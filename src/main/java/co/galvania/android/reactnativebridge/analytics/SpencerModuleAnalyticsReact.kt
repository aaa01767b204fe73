/*
 * Forwards screen analytics for a named module from JavaScript to the injected
 * SpencerModuleAnalytics. Three tracking methods cover actions, detail screens and overview
 * screens. Each receives its entry point as an integer and decodes it through values()[n] against
 * its own enum: ScreenActionEntryPoint, ScreenDetailEntryPoint or ScreenOverviewEntryPoint.
 * access_time is passed along as a string without parsing.
 */
package co.galvania.android.reactnativebridge.analytics

import co.galvania.android.core.analytic.SpencerModuleAnalytics
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class SpencerModuleAnalyticsReact constructor(
  private val nativeSpencerModuleAnalytics: SpencerModuleAnalytics,
  reactApplicationContext: ReactApplicationContext
) : ReactContextBaseJavaModule(reactApplicationContext) {

  /**
   * entry_point indexes ScreenActionEntryPoint.values(). An index outside the enum's range throws
   * before the native call is made.
   */
  @ReactMethod
  fun trackScreenAction(module_analytics_name:String, entry_point:Int, action_name:String, card_type:String, access_time:String) =
    nativeSpencerModuleAnalytics.trackScreenAction(module_analytics_name, SpencerModuleAnalytics.ScreenActionEntryPoint.values()[entry_point], action_name, card_type, access_time)

  /**
   * Here entry_point indexes ScreenDetailEntryPoint. A given number names whichever constant sits
   * at that position in this enum's declaration order.
   */
  @ReactMethod
  fun trackScreenDetail(module_analytics_name:String, entry_point:Int, item_id:String, item_name:String, card_type:String, access_time:String) =
    nativeSpencerModuleAnalytics.trackScreenDetail(module_analytics_name, SpencerModuleAnalytics.ScreenDetailEntryPoint.values()[entry_point], item_id, item_name, card_type, access_time)

  @ReactMethod
  fun trackScreenOverview(module_analytics_name:String, entry_point:Int, card_type:String, access_time:String) =
    nativeSpencerModuleAnalytics.trackScreenOverview(module_analytics_name, SpencerModuleAnalytics.ScreenOverviewEntryPoint.values()[entry_point], card_type, access_time)

  /**
   * The single exported group lists eleven entry-point names, from card through other. Each name
   * maps to an enum ordinal that JavaScript passes back as entry_point.
   */
  override fun getConstants(): Map<String, Any> = mapOf(
    Pair("screenDetailEntryPoint", mapOf(
      Pair("card", SpencerModuleAnalytics.ScreenOverviewEntryPoint.CARD.ordinal),
      Pair("dynamicLink", SpencerModuleAnalytics.ScreenOverviewEntryPoint.DYNAMIC_LINK.ordinal),
      Pair("overview", SpencerModuleAnalytics.ScreenOverviewEntryPoint.OVERVIEW.ordinal),
      Pair("detail", SpencerModuleAnalytics.ScreenOverviewEntryPoint.DETAIL.ordinal),
      Pair("globalSearch", SpencerModuleAnalytics.ScreenOverviewEntryPoint.GLOBAL_SEARCH.ordinal),
      Pair("detailSearch", SpencerModuleAnalytics.ScreenOverviewEntryPoint.DETAIL_SEARCH.ordinal),
      Pair("pushNotification", SpencerModuleAnalytics.ScreenOverviewEntryPoint.PUSH_NOTIFICATION.ordinal),
      Pair("menu", SpencerModuleAnalytics.ScreenOverviewEntryPoint.MENU.ordinal),
      Pair("quickAction", SpencerModuleAnalytics.ScreenOverviewEntryPoint.QUICK_ACTION.ordinal),
      Pair("userDetail", SpencerModuleAnalytics.ScreenOverviewEntryPoint.USER_DETAIL.ordinal),
      Pair("other", SpencerModuleAnalytics.ScreenOverviewEntryPoint.OTHER.ordinal)
    ))
  )

  /**
   * JavaScript finds this module under the name ModuleAnalytics.
   */
  override fun getName(): String {
    return "ModuleAnalytics"
  }
}
