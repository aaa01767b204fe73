/*
 * Binds a weather card header model into its text views: the city, the formatted day, the low and
 * high temperatures in °C, a description and an icon glyph drawn with a custom typeface. The city
 * comes from reverse-geocoding the user's default site on a background thread, and the result is
 * posted back to the view's thread. A request counter discards results from earlier binds, so a
 * recycled view shows only the latest city.
 */
package co.galvania.android.weather.cards

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.util.AttributeSet

import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.view.CoreItemView
import co.galvania.android.weather.R
import co.galvania.android.weather.tools.FontHelper

import com.obravia.android.spencer.core.user.UserProvider

import java.util.Locale

import org.joda.time.DateTimeZone
import org.joda.time.Instant
import org.joda.time.format.DateTimeFormatter
import org.joda.time.format.DateTimeFormatterBuilder

class WeatherCardHeaderView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CoreItemView<WeatherCardHeaderModel>(context, attrs, defStyleAttr) {

    private val rootScope get() = getKoin().rootScope
    private val fontHelper: FontHelper by lazy { rootScope.get<FontHelper>() }
    private val userProvider: UserProvider by lazy { rootScope.get<UserProvider>() }
    /**
     * Day of month is padded to two digits, so in an English locale the 5th of March on a Tuesday
     * prints as "Tuesday, 05 March".
     */
    private val dateTimeFormatter: DateTimeFormatter by lazy {
        DateTimeFormatterBuilder()
            .appendDayOfWeekText().appendLiteral(", ").appendDayOfMonth(2).appendLiteral(' ').appendMonthOfYearText()
            .toFormatter()
    }

    override fun bind(model: WeatherCardHeaderModel, position: Int) {
        super.bind(model, position)

        resolveCity(model) {
            findViewById<NoveTextView>(R.id.weatherCardHeaderCity).text = it
        }

        // The model's day is read as epoch seconds and shown in the device's default time zone;
        // capitalize only upper-cases the first character.
        findViewById<NoveTextView>(R.id.weatherCardHeaderDay).text = dateTimeFormatter.print(
            Instant.ofEpochSecond(model.day.toLong()).toDateTime(DateTimeZone.getDefault())
        ).capitalize()
        findViewById<NoveTextView>(R.id.weatherCardHeaderLow).text = "${model.low} °C"
        findViewById<NoveTextView>(R.id.weatherCardHeaderHigh).text = "${model.high} °C"
        findViewById<NoveTextView>(R.id.weatherCardHeaderDescription).text = model.text

        findViewById<NoveTextView>(R.id.weatherCardHeaderIcon).typeface = fontHelper.typeFace
        findViewById<NoveTextView>(R.id.weatherCardHeaderIcon).text = fontHelper.getIconFromFont(model.iconFont)
    }

    /**
     * Raised on each bind and compared on the view's thread when a result arrives.
     */
    private var cityRequest = 0

    // Falls back to the model's city when the default site has no coordinates or geocoding fails.
    private fun resolveCity(
        model: WeatherCardHeaderModel, onResolved: (city: String) -> Unit
    ) {
        val request = ++cityRequest
        // The catches also cover Geocoder throwing IOException when no service is reachable, or
        // IllegalArgumentException for out-of-range coordinates. So onResolved runs exactly once
        // on every path, unless the view is bound again before the lookup finishes.
        try {
            val lat = userProvider.user.defaultsite?.latitude
            val lon = userProvider.user.defaultsite?.longitude
            if (lat == null || lon == null) {
                onResolved(model.city)
            } else {
                Thread {
                    val city = try {
                        val address: Address? = Geocoder(context, Locale.getDefault())
                            .getFromLocation(lat, lon, 1)?.getOrNull(0)
                        address?.locality ?: model.city
                    } catch (exception: Exception) {
                        model.city
                    }
                    // A later bind has raised cityRequest, so a slower earlier lookup is dropped
                    // rather than overwriting the newer city.
                    post { if (request == cityRequest) onResolved(city) }
                }.start()
            }
        } catch (exception: Exception) {
            onResolved(model.city)
        }
    }
}
