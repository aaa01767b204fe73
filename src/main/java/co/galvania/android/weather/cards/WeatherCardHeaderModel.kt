/*
 * Holds the header's display values; WeatherCard has already turned low and high into strings.
 */
package co.galvania.android.weather.cards

import co.galvania.android.core.components.ComponentModel

data class WeatherCardHeaderModel(
    val city: String, val day: String, val iconFont: Float,
    val text: String, val low: String, val high: String
) : ComponentModel()
