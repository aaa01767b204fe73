/*
 * Renders the footer as one row per forecast day, capped at DAYS_TO_SHOW. Each bind inflates fresh
 * day views, fills in icon, low, high and weekday, then replaces the container's children. The
 * icon font and the preferred locale are injected through Koin.
 */
package co.galvania.android.weather.cards

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.view.CoreItemView
import co.galvania.android.weather.R
import co.galvania.android.weather.tools.FontHelper
import com.obravia.android.spencer.core.language.LocaleManager
import kotlinx.android.synthetic.main.weather_card_footer.view.*
import kotlinx.android.synthetic.main.weather_card_single_day.view.*
import org.joda.time.DateTimeZone
import org.joda.time.Instant
import org.koin.core.inject

class WeatherCardFooterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    CoreItemView<WeatherCardFooterModel>(context, attrs, defStyleAttr) {

    companion object {
        const val DAYS_TO_SHOW = 5
    }

    private val fontHelper by inject<FontHelper>()
    private val localeManager by inject<LocaleManager>()

    override fun bind(model: WeatherCardFooterModel, position: Int) {
        super.bind(model, position)
        // A list shorter than five shows all its days; an empty list leaves the container empty.
        val initializedViews = model.model.take(DAYS_TO_SHOW).map {
            // attachToRoot is false so the container's layout params apply without adding the view
            // yet; it is added below.
            val view = LayoutInflater.from(context).inflate(
                R.layout.weather_card_single_day,
                weatherCardFooterDaysContainer, false
            ) as LinearLayout
            view.weatherCardSingleDayIcon.typeface = fontHelper.typeFace
            view.weatherCardSingleDayIcon.text = fontHelper.getIconFromFont(it.code)
            view.weatherCardSingleDayLow.text = it.low.toString()
            view.weatherCardFooterHigh.text = (it.high).toString()
            // date is read as epoch seconds in the device's default time zone, so the weekday
            // depends on the zone: 0 is Thursday in UTC, giving THU in English, but Wednesday west
            // of UTC.
            view.weatherCardFooterDay.text = Instant.ofEpochSecond(
                it.date.toLong()
            ).toDateTime(DateTimeZone.getDefault()).dayOfWeek().getAsShortText(
                localeManager.fetchPreferredLocale()
            ).toUpperCase()
            view
        }
        // Clearing first keeps a rebound view from piling up rows left by an earlier bind.
        weatherCardFooterDaysContainer.removeAllViews()
        initializedViews.forEach {
            weatherCardFooterDaysContainer.addView(it)
        }
    }
}
