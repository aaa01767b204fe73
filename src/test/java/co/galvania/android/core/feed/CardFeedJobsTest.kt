package co.galvania.android.core.feed

import host.Driver
import host.HostRunner
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The home screen's feed notices. */
@RunWith(HostRunner::class)
class CardFeedJobsTest {

    private val driver = Driver()

    @After
    fun tearDown() = driver.close()

    @Test
    fun homeTellsWhenTheNetworkDropsAndWhenItComesBack() {
        driver.startBackend()
        driver.launch().signIn()

        driver.network(false)
        assertTrue(driver.texts().toString(), "No internet connection" in driver.texts())
        driver.network(true)
        assertTrue(driver.texts().toString(), "Connected" in driver.texts())
    }
}
