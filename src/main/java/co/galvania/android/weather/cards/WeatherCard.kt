/*
 * Builds a weather card from a WeatherCardConfig. The resolver pairs the two weather layouts with
 * their model classes. createCardComponents turns the config's WeatherModel into two models in
 * order: a header from the first forecast, then a footer holding the whole forecast list.
 */
package co.galvania.android.weather.cards

import android.content.Context
import co.galvania.android.core.components.ComponentLibrary
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.ComponentResolver
import co.galvania.android.weather.R
import co.galvania.android.weather.api.model.WeatherModel
import com.obravia.android.spencer.core.data.card.SpencerTemplateCard

class WeatherCard : SpencerTemplateCard<WeatherCardConfig> {

    companion object {
        const val CARD_TYPE = "WEATHER_CARD"
    }

    constructor() : super()

    /**
     * Tags the card with CARD_TYPE, which the no-argument constructor does not pass.
     */
    constructor(config: WeatherCardConfig) : super(CARD_TYPE, config)

    /**
     * The shared library types come first and the two weather layout-to-model pairs are appended,
     * all flattened into one list.
     */
    override fun provideComponentResolver() =
        ComponentResolver(listOf(ComponentLibrary.allTypes, listOf(
            R.layout.weather_card_header to WeatherCardHeaderModel::class.java,
            R.layout.weather_card_footer to WeatherCardFooterModel::class.java
        )).flatten())

    override fun createCardComponents(
        context: Context,
        model: WeatherCardConfig,
        position: Int
    ): List<ComponentModel> {
        val weatherModel: WeatherModel = model.weatherModel
        // The header shows the first forecast entry
        val forecast = weatherModel.forecasts[0]
        return listOf(
            WeatherCardHeaderModel(
                weatherModel.location.city,
                forecast.date,
                forecast.code,
                forecast.text,
                forecast.low.toString(),
                forecast.high.toString()
            ),
            WeatherCardFooterModel(weatherModel.forecasts)
        )
    }
}
