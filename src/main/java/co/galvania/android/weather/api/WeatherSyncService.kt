/*
 * Keeps a weather card in the feed in line with a per-user setting stored in user settings. sync
 * builds the background service, then takes one of three paths: it removes weather cards when the
 * setting is off, fetches from yahooService when no cached JSON file exists for the user, or reads
 * the cached file otherwise. The cache file name is built by the same expression in sync,
 * syncWeatherCard and initialSync, so changing it in one place breaks the others. initialSync
 * writes the file that later syncs read. getSyncSettings exposes a switch that flips the same
 * stored setting.
 */
package co.galvania.android.weather.api

import android.content.Context
import android.text.format.DateUtils

import co.galvania.android.core.analytic.SpencerWeatherAnalytics
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.components.list.divider.SpaceModel
import co.galvania.android.core.componentsv2.control.switch_.SwitchModel
import co.galvania.android.core.componentsv2.control.switch_.SwitchView
import co.galvania.android.core.componentsv2.formcell.switcher.FormCellSwitchModel
import co.galvania.android.core.componentsv2.listcell.title.ListCellTitleModel
import co.galvania.android.core.feed.FeedService
import co.galvania.android.weather.R
import co.galvania.android.weather.WeatherBackgroundService
import co.galvania.android.weather.api.model.WeatherModel
import co.galvania.android.weather.cards.WeatherCard
import co.galvania.android.weather.cards.WeatherCardConfig

import com.obravia.android.spencer.core.user.UserProvider
import com.google.gson.Gson

import io.reactivex.Observable
import io.reactivex.Single

import java.io.InputStreamReader

import org.koin.core.KoinComponent
import org.koin.core.inject

class WeatherSyncService(private val context: Context) : KoinComponent {
    private val weatherModuleStorage by inject<WeatherModuleStorage>()
    private val feedService by inject<FeedService>()
    private val userProvider by inject<UserProvider>()
    private val yahooService by inject<YahooService>()
    private val spencerWeatherAnalytics by inject<SpencerWeatherAnalytics>()

    /**
     * Every read and write goes straight to user settings, so the value is always current. A
     * setting that was never stored counts as enabled.
     */
    private var showForecastInFeed: Boolean
        get() = userProvider.userSettings.getBoolean(WEATHER_SHOW_FORECAST) ?: true
        set(showForecast) = userProvider.userSettings.setBoolean(WEATHER_SHOW_FORECAST, showForecast)

    fun sync(): Observable<Boolean> {
        // This runs before the setting is checked, so the background service is built even when
        // weather is disabled.
        registerService()

        return when {
            !showForecastInFeed -> {
                onWeatherDisabled()
                Observable.just(true)
            }
            // fileList names the app's private files. If this user's cache file is absent, no
            // fetch has been stored yet, so a network sync is done.
            !weatherModuleStorage.context.fileList().contains("${WeatherModel::class.java.simpleName.toLowerCase()}${weatherModuleStorage.getUserSpecificSuffix(true)}.json") -> initialSync()
            else -> syncWeatherCard()
        }
    }

    fun getSyncSettings(): List<ComponentModel> = listOf(
        ListCellTitleModel(R.string.module_weather_settings_dashboard),
        FormCellSwitchModel(
                description = context.getString(R.string.module_weather_settings_dashboard_description),
                model = SwitchModel(showForecastInFeed).apply {
                    setEnabled(IsEnabled.ENABLED_WITH_CLICK)
                    // The view is set to the inverse of the stored value before that value is
                    // toggled. After the toggle, both normally agree and the spinner clears.
                    setOnClick { view, _ ->
                        (view as? SwitchView)?.apply {
                            loading = true
                            setChecked(!showForecastInFeed)

                            showForecastInFeed = !showForecastInFeed

                            // Analytics receives the value after it has been toggled.
                            spencerWeatherAnalytics.trackToggle(showForecastInFeed)

                            // Loading is cleared only when the switch's checked state matches the
                            // newly stored value. Otherwise it stays true.
                            if (showForecastInFeed == isChecked()) {
                                loading = false
                            }
                        }
                    }
                }
        ),
        SpaceModel.Inline.M(context)
    )

    private fun registerService() {
        WeatherBackgroundService.build(context)
    }

    private fun onWeatherDisabled() {
        feedService.removeCardsForType("WEATHER_CARD")
    }

    /**
     * The setting is read again at add time. A toggle made while a fetch is in flight therefore
     * removes weather cards instead of adding one.
     */
    private fun addWeatherCard(card: WeatherCard) {
        if (!showForecastInFeed) {
            feedService.removeCardsForType("WEATHER_CARD")
        } else {
            feedService.addOrUpdateUniqueCard(card)
        }
    }

    // Uses the stored forecast when it is from today, otherwise fetches a fresh one
    private fun syncWeatherCard(): Observable<Boolean> = Single.create<WeatherModel> { emitter ->
                try {
                    // use closes the stream. A missing file or malformed JSON throws, and onError
                    // turns that into a stream error.
                    weatherModuleStorage.context.openFileInput("${WeatherModel::class.java.simpleName.toLowerCase()}${weatherModuleStorage.getUserSpecificSuffix(true)}.json").use {
                        emitter.onSuccess(Gson().fromJson(InputStreamReader(it, Charsets.UTF_8), WeatherModel::class.java))
                    }
                } catch (e: Exception) {
                    emitter.onError(e)
                }
            }
            .flatMapObservable {
                // Only the first forecast's date decides freshness and is parsed as a Long of epoch
                // seconds, so a non-numeric date or an empty list fails the stream instead of
                // refetching.
                if (!DateUtils.isToday(it.forecasts[0].date.toLong() * 1000)) initialSync()
                else {
                    addWeatherCard(WeatherCard(WeatherCardConfig(it)))

                    Observable.just(true)
                }
            }

    /**
     * Each network result overwrites the cache file, since MODE_PRIVATE truncates it. The card is
     * added only after a successful write. A throwing write fails the stream before any card is
     * added.
     */
    private fun initialSync(): Observable<Boolean> = yahooService.getWeather()
            .map { weather ->
                weatherModuleStorage.context.openFileOutput("${WeatherModel::class.java.simpleName.toLowerCase()}${weatherModuleStorage.getUserSpecificSuffix(true)}.json", Context.MODE_PRIVATE)?.use {
                    it.write(Gson().toJson(weather).toByteArray(Charsets.UTF_8))
                }

                addWeatherCard(WeatherCard(WeatherCardConfig(
                        weather
                )))
            }
            .map { true }

    companion object {
        private const val WEATHER_SHOW_FORECAST = "WEATHER_SHOW_FORECAST"
    }
}
