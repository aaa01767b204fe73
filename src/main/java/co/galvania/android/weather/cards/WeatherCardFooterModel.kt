/*
 * Carries the full forecast list; the footer view shows only its first DAYS_TO_SHOW entries.
 */
package co.galvania.android.weather.cards

import co.galvania.android.core.components.ComponentModel
import co.galvania.android.weather.api.model.ForecastDayModel

data class WeatherCardFooterModel(val model: List<ForecastDayModel>) : ComponentModel()
