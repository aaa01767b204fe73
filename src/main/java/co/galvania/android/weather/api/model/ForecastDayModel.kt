/*
 * One forecast day: weekday, date, low and high temperatures, description and numeric code.
 */
package co.galvania.android.weather.api.model

data class ForecastDayModel(
        val day: String,
        val date: String,
        val low: Int,
        val high: Int,
        val text: String,
        val code: Float
)
