/*
 * Declares one GET whose full URL, app id and Authorization header the caller passes on each call,
 * returning the parsed WeatherModel as a Single.
 */
package co.galvania.android.weather.api

import co.galvania.android.weather.api.model.WeatherModel
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Url

interface WeatherService {

	@GET
	fun getWeather(
		@Url url: String,
		@Header("X-Yahoo-App-Id") appId: String,
		@Header("Authorization") authorization: String,
		@Header("Content-Type") contentType: String = "application/json"
	): Single<WeatherModel>

}
