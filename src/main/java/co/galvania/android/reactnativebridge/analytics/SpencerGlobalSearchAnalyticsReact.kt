/*
 * Bridges global and detail search analytics from JavaScript to the injected
 * SpencerGlobalSearchAnalytics. Enum-typed arguments cross the bridge as integers. getConstants
 * publishes each enum's ordinals under readable keys, JavaScript sends one of those numbers back,
 * and the tracking methods rebuild the enum with values()[n]. Because both sides use ordinals,
 * reordering an enum's constants keeps them in step only while JavaScript reads the numbers from
 * these constants rather than hard-coding them.
 */
package co.galvania.android.reactnativebridge.analytics

import co.galvania.android.core.analytic.SpencerGlobalSearchAnalytics
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class SpencerGlobalSearchAnalyticsReact constructor(
  private val nativeSpencerGlobalSearchAnalytics: SpencerGlobalSearchAnalytics,
  reactApplicationContext: ReactApplicationContext
) : ReactContextBaseJavaModule(reactApplicationContext) {

  /**
   * entry_point is the ordinal of a ScreenSearchDetailEntryPoint, as published under
   * screenSearchDetailEntryPoint. A value outside zero up to the enum's size minus one throws
   * instead of tracking.
   */
  @ReactMethod
  fun trackScreenSearchDetail(entry_point:Int, entity:String, card_type:String) =
    nativeSpencerGlobalSearchAnalytics.trackScreenSearchDetail(SpencerGlobalSearchAnalytics.ScreenSearchDetailEntryPoint.values()[entry_point], entity, card_type)

  @ReactMethod
  fun trackScreenSearchGlobal() =
    nativeSpencerGlobalSearchAnalytics.trackScreenSearchGlobal()

  /**
   * type indexes SearchType. With the constants below, global maps to GLOBAL.ordinal and detail
   * maps to DETAIL.ordinal.
   */
  @ReactMethod
  fun trackSearch(query:String, history:Boolean, type:Int, entity:String) =
    nativeSpencerGlobalSearchAnalytics.trackSearch(query, history, SpencerGlobalSearchAnalytics.SearchType.values()[type], entity)

  @ReactMethod
  fun trackSearchDetailToGlobal(query:String, history:Boolean, entity:String) =
    nativeSpencerGlobalSearchAnalytics.trackSearchDetailToGlobal(query, history, entity)

  /**
   * Decodes type the same way as trackSearch, but against SearchResultType, a separate enum with
   * its own searchResultType constants.
   */
  @ReactMethod
  fun trackSearchResult(query:String, history:Boolean, type:Int, entity:String, result_entity:String) =
    nativeSpencerGlobalSearchAnalytics.trackSearchResult(query, history, SpencerGlobalSearchAnalytics.SearchResultType.values()[type], entity, result_entity)

  @ReactMethod
  fun trackSearchShowMore(query:String, history:Boolean, entity:String) =
    nativeSpencerGlobalSearchAnalytics.trackSearchShowMore(query, history, entity)

  /**
   * React Native exposes this map to JavaScript as the module's constants. Each value is computed
   * from .ordinal, so it matches exactly what values()[n] decodes in the tracking methods.
   */
  override fun getConstants(): Map<String, Any> = mapOf(
    Pair("screenSearchDetailEntryPoint", mapOf(
      Pair("card", SpencerGlobalSearchAnalytics.ScreenSearchDetailEntryPoint.CARD.ordinal),
      Pair("dynamicLink", SpencerGlobalSearchAnalytics.ScreenSearchDetailEntryPoint.DYNAMIC_LINK.ordinal),
      Pair("overview", SpencerGlobalSearchAnalytics.ScreenSearchDetailEntryPoint.OVERVIEW.ordinal),
      Pair("detail", SpencerGlobalSearchAnalytics.ScreenSearchDetailEntryPoint.DETAIL.ordinal),
      Pair("globalSearch", SpencerGlobalSearchAnalytics.ScreenSearchDetailEntryPoint.GLOBAL_SEARCH.ordinal),
      Pair("detailSearch", SpencerGlobalSearchAnalytics.ScreenSearchDetailEntryPoint.DETAIL_SEARCH.ordinal),
      Pair("pushNotification", SpencerGlobalSearchAnalytics.ScreenSearchDetailEntryPoint.PUSH_NOTIFICATION.ordinal),
      Pair("menu", SpencerGlobalSearchAnalytics.ScreenSearchDetailEntryPoint.MENU.ordinal),
      Pair("quickAction", SpencerGlobalSearchAnalytics.ScreenSearchDetailEntryPoint.QUICK_ACTION.ordinal),
      Pair("userDetail", SpencerGlobalSearchAnalytics.ScreenSearchDetailEntryPoint.USER_DETAIL.ordinal),
      Pair("other", SpencerGlobalSearchAnalytics.ScreenSearchDetailEntryPoint.OTHER.ordinal)
    )),
    Pair("searchType", mapOf(
      Pair("global", SpencerGlobalSearchAnalytics.SearchType.GLOBAL.ordinal),
      Pair("detail", SpencerGlobalSearchAnalytics.SearchType.DETAIL.ordinal)
    )),
    Pair("searchResultType", mapOf(
      Pair("global", SpencerGlobalSearchAnalytics.SearchResultType.GLOBAL.ordinal),
      Pair("detail", SpencerGlobalSearchAnalytics.SearchResultType.DETAIL.ordinal)
    ))
  )

  override fun getName(): String {
    return "GlobalSearchAnalytics"
  }
}
