/*
 * Holds a weather response as a location plus its forecast days; YahooService drops responses with
 * no forecasts.
 */
package co.galvania.android.weather.api.model

data class WeatherModel(
    val location: LocationModel,
    val forecasts: ArrayList<ForecastDayModel>
)
