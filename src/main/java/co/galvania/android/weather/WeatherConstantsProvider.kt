/*
 * Holds the weather module's constants: the forecast-display settings key, API credentials, and
 * the base address and endpoint path.
 */
package co.galvania.android.weather

internal object WeatherConstantsProvider {
  const val SETTINGS_SHOW_FORECAST = "WEATHER_SHOW_FORECAST"

  internal const val CLIENT_ID = "YOUR_CLIENT_ID"
  internal const val CLIENT_SECRET = "YOUR_CLIENT_SECRET"
  internal const val APP_ID = "YOUR_APP_ID"
  internal const val WEATHER_API_ENDPOINT = "/forecastrss"


  internal const val WEATHER_BASE_URL = "https://weather-ydn-yql.media.yahoo.com"
}
