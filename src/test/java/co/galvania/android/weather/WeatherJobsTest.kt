/*
 * Checks that the forecast for the user's default site appears as a home card and that turning off
 * the Weather setting removes it. It also checks the coordinates sent in the forecast request.
 */
package co.galvania.android.weather

import backend.WEATHER_SITE
import co.galvania.android.core.componentsv2.formcell.switcher.FormCellSwitchView
import android.view.View
import host.Driver
import host.HostRunner
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The weather card on the home feed and its settings switch. */
@RunWith(HostRunner::class)
class WeatherJobsTest {

    private val driver = Driver()

    @After
    fun tearDown() = driver.close()

    @Test
    fun theDefaultSitesForecastIsACardTheSettingsSwitchTakesAway() {
        val backend = driver.startBackend()
        // Pointing the user's default_site at site 1 gives the app a location to fetch the
        // forecast for.
        backend.user(USER)!!.add("default_site", backend.href("/api/sites/1"))
        driver.launch().signIn()

        val card = driver.itemTexts("Brussels")
        assertTrue(card.toString(), card.containsAll(listOf("Cloudy", "3 °C", "8 °C")))
        val call = backend.requests.first { it.first.startsWith("GET /$WEATHER_SITE/forecastrss") }
        // The forecast request must carry the site's latitude and longitude.
        assertTrue(call.first, "lat=50.8466" in call.first && "lon=4.3703" in call.first)

        driver.tap("Profile").tap("Settings").tap("Weather")
        val row = generateSequence(driver.find("Show the weather forecast for your work location on the home screen.")) { it.parent as? View }
            .first { it is FormCellSwitchView }
        var view: View? = row.findViewById(co.selrania.android.spencer.core.R.id.switcher)
        // The loop climbs from the switcher to the nearest clickable view, the switcher included,
        // so performClick lands on a view that takes clicks.
        while (view != null && !view.isClickable) view = view.parent as? View
        view!!.performClick()
        // The three back steps leave Weather, Settings and Profile to return home.
        driver.settle().back().back().back()

        // the feed drops the card with the sync that follows the return home
        driver.waitUntil { "Cloudy" !in driver.scrollTo("Cloudy").texts() }
        assertFalse(driver.texts().toString(), "Cloudy" in driver.texts())
    }

    private companion object {
        /**
         * The id of the seeded user whose record receives the default site.
         */
        const val USER = "3f6c2a9e-8d41-4b7a-9c15-2e7d8a1b4f60"
    }
}
