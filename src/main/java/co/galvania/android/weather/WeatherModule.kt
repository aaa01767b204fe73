/*
 * Plugs the weather feature into the module framework by overriding AbstractModule's hooks.
 * Syncing is delegated to a lazily created WeatherSyncService, and each result is wrapped in a
 * ModuleSyncResult carrying this module. The module offers one card type, one settings group and a
 * DI provider. Search, permissions, live sync, push and lifecycle hooks return empty results,
 * false or nothing.
 */
package co.galvania.android.weather

import android.content.Context

import co.galvania.android.core.analytic.SpencerWeatherAnalytics
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.di.ModuleDIProvider
import co.galvania.android.core.module.AbstractModule
import co.galvania.android.core.permission.module.IModulePermission
import co.galvania.android.core.search.api.SearchModelType
import co.galvania.android.core.search.model.SearchRequest
import co.galvania.android.core.search.model.SearchResultGroup
import co.galvania.android.core.settings.SettingConfig
import co.galvania.android.weather.api.WeatherSyncService
import co.galvania.android.weather.cards.WeatherCard

import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.data.card.view.DbCard
import com.obravia.android.spencer.core.data.sync.ModuleSyncResult
import com.obravia.android.spencer.core.push.model.PushModel
import com.obravia.android.spencer.core.user.data.SpencerUser

import io.reactivex.Observable

class WeatherModule(mContext: Context, spencerConfig: SpencerConfig) : AbstractModule(mContext, spencerConfig) {
  /**
   * Resolved during construction, so Koin must already be started when the module is created.
   */
  private val rootScope = getKoin().rootScope

  private val spencerWeatherAnalytics: SpencerWeatherAnalytics by lazy {
    rootScope.get<SpencerWeatherAnalytics>()
  }
  /**
   * Created on first use; the sync observable and the settings getter share this one instance.
   */
  private val weatherSyncService: WeatherSyncService by lazy { WeatherSyncService(context) }

  override fun getDisplayName() = R.string.module_weather_display_name

  override fun getModuleName() = "module_weather"

  override fun getPermissions(): List<IModulePermission> = emptyList()
  override fun getSearchComponents(): List<Pair<Int, Class<out Any>>> = emptyList()
  override fun getSearchDataMapping(): List<SearchModelType> = emptyList()

  /**
   * Maps the card key to its layout and card class; a new map is built on each call.
   */
  override fun getSupportedCardTypes(): HashMap<String, Pair<Int, out Class<out DbCard<out Any>>>> = hashMapOf(
    "WEATHER_CARD" to Pair(R.layout.weather_card, WeatherCard::class.java)
  )

  /**
   * Tags every emitted sync result with this module and moduleName.
   */
  override fun getSyncObservable() = weatherSyncService.sync().map {
    ModuleSyncResult(this, moduleName, it)
  }

  /**
   * These complete at once without emitting, so live sync and search add nothing.
   */
  override fun getLiveSyncObservable() = Observable.empty<ModuleSyncResult>()
  override fun onSearch(act: CoreActivity, query: String, searchRequests: MutableList<SearchRequest>) = Observable.empty<List<SearchResultGroup>>()
  override fun <T : Any?> fetchSearchData(url: String, type: Class<T>) = Observable.empty<T>()
  override fun getInAppDestinations(): List<Any>? = null

  override fun getAnalyticsName() = "weather"

  override fun getThemeName() = "" // Doesn't have a specific theme

  /**
   * Reading settings here builds a fresh observable for each call.
   */
  override fun generateSettingConfigs() = listOf(
    SettingConfig(
      R.string.module_weather_display_name,
      R.drawable.ico_cloud,
      settings
    )
  )

  /**
   * Built on the application context passed in, not on the module's own context.
   */
  override fun getInjectionProviders(appContext: Context) = listOf(WeatherModuleDI(appContext))

  override fun onLogin(isNewUser: Boolean) {}

  override fun onLogout() {}

  override fun onAppLaunch() {}
  override fun onForeground() {}
  override fun onBackground() {}
  override fun onKill() {}
  override fun onUserInfoReceived(user: SpencerUser) {}
  /**
   * Answers false for every push without inspecting it.
   */
  override fun onPushReceived(push: PushModel) = false

  /**
   * A new observable is built on each read. The settings-screen analytics event fires once on
   * every subscription.
   */
  private val settings: Observable<ComponentModel>
    get() = Observable.fromIterable(weatherSyncService.getSyncSettings()).doOnSubscribe {
      spencerWeatherAnalytics.trackScreenSettings()
    }
}
