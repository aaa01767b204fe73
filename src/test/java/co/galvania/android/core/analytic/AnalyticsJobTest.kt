package co.galvania.android.core.analytic

import host.AnalyticsRecorder
import host.Driver
import host.HostRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(HostRunner::class)
class AnalyticsJobTest {

    private val driver = Driver()

    @After
    fun tearDown() = driver.close()

    /** Screen views go through the Firebase tracker as its custom event, named by their event_name. */
    @Test
    fun theOnboardingAndHomeScreensAreRecordedAsScreenViews() {
        driver.startBackend()
        driver.launch().signIn()
        fun screens() = synchronized(AnalyticsRecorder.events) { AnalyticsRecorder.events.filter { it.first == "screenview" }.map { it.second["screen_name"] } }
        // home reports its view once its first sync is done
        driver.waitUntil { "home" in screens() }
        assertEquals(screens().toString(), listOf("welcome", "home"), screens().filter { it == "welcome" || it == "home" }.distinct())
        // the event's name isn't sent again as one of its values
        assertTrue(AnalyticsRecorder.events.toString(), AnalyticsRecorder.events.none { "event_name" in it.second })
    }
}
