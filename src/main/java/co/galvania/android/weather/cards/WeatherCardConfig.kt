/*
 * Holds the WeatherModel that WeatherCard reads when it builds its components.
 */
package co.galvania.android.weather.cards

import co.galvania.android.weather.api.model.WeatherModel

data class WeatherCardConfig(val weatherModel : WeatherModel)
