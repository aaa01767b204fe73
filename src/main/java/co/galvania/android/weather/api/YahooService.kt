/*
 * Fetches the logged-in user's default-site forecast: getWeather reads the site's coordinates,
 * builds the forecast URL, signs it through getAuthorization with an OAuth HMAC-SHA1 header, and
 * calls the injected weather service off the main thread. No login, missing coordinates, a signing
 * failure or an empty forecast list each give a stream that completes without an item, not an
 * error.
 */
package co.galvania.android.weather.api

import co.galvania.android.weather.api.model.WeatherModel

import com.obravia.android.spencer.core.user.UserProvider

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import net.oauth.OAuthAccessor
import net.oauth.OAuthConsumer

import org.koin.core.KoinComponent
import org.koin.core.inject

class YahooService : KoinComponent {
    private val weatherService: WeatherService by inject()
    private val userProvider: UserProvider by inject()

    fun getWeather(): Observable<WeatherModel> {
        // Checked before any network call, so subscribers get completion and no item.
        if (!userProvider.isLoggedIn()) return Observable.empty()

        return userProvider.requestUserInfo()
            .flatMap { userModel ->
                val latitude = userModel.defaultsite?.latitude
                val longitude = userModel.defaultsite?.longitude

                when {
                    (latitude == null || longitude == null) -> {
                        Observable.empty<WeatherModel>()
                    }
                    else -> {
                        val url = "https://weather-ydn-yql.media.yahoo.com/forecastrss?format=json&u=c&lat=$latitude&lon=$longitude"
                        // The signature covers the full URL including its query, so signing must
                        // come after the URL is final.
                        val authorizationHead = getAuthorization(url)
                        if (authorizationHead != null) {
                            // Runs the request on the io scheduler, delivers on the main thread,
                            // and drops responses whose forecast list is empty.
                            weatherService.getWeather(url, "YOUR_APP_ID", authorizationHead)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .filter { it.forecasts.isNotEmpty() }
                                    .toObservable()
                        } else {
                            Observable.empty<WeatherModel>()
                        }
                    }
                }
            }
    }

    companion object {
        /**
         * If building the signed request throws, this prints the stack trace and returns null, and
         * getWeather then skips the request.
         */
        fun getAuthorization(url: String): String? {
            val authConsumer = OAuthConsumer(
                null,
                "YOUR_CONSUMER_KEY",
                "YOUR_CONSUMER_SECRET",
                null)
            authConsumer.setProperty("oauth_signature_method", "HMAC-SHA1")
            val accessor = OAuthAccessor(authConsumer)
            return try {
                val message = accessor.newRequestMessage("GET", url, null)
                message.getAuthorizationHeader(null)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }
}
