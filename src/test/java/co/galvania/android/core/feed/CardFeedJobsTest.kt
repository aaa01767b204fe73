/*
 * Runs the signed-in home through the host Driver and its backend to check two things: an activity
 * on the user's feed ends up as a card on the home screen, and a banner follows the network going
 * down and coming back.
 */
package co.galvania.android.core.feed

import host.Driver
import host.HostRunner
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The home screen's card feed, filled by sync from the card feed service's activities. */
@RunWith(HostRunner::class)
class CardFeedJobsTest {

    private val driver = Driver()

    @After
    fun tearDown() = driver.close()

    @Test
    @Config(qualifiers = "h1600dp")
    fun anActivityOnTheUsersFeedBecomesACardOfTheModuleThatOwnsItsVerb() {
        val backend = driver.startBackend()
        driver.launch().signIn()

        // the cards come when every module's sync has ended, the card feed's last
        runCatching { driver.find("Take care, Ines", waitMs = 90000) }
        assertTrue(driver.texts().toString() + backend.requests.map { it.first }.filter { "cards" in it || "stream" in it }, "Take care, Ines" in driver.texts())
        // The card's text must come with a GET on that user feed path at the feed service, so the
        // card traces back to the feed API.
        assertTrue(backend.requests.any { it.first.startsWith("GET /dublin-api.stream-io-api.com/api/v1.0/feed/user/3f6c2a9e_8d41_4b7a_9c15_2e7d8a1b4f60") })
    }

    @Test
    fun homeTellsWhenTheNetworkDropsAndWhenItComesBack() {
        driver.startBackend()
        driver.launch().signIn()

        // The offline banner text must show while the network is off, and "Connected" once it
        // returns.
        driver.network(false)
        assertTrue(driver.texts().toString(), "No internet connection" in driver.texts())
        driver.network(true)
        assertTrue(driver.texts().toString(), "Connected" in driver.texts())
    }
}
