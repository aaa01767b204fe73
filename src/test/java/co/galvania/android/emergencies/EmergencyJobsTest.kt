/*
 * Checks that an emergency published on the backend appears on the home feed after sign-in, and
 * that tapping its card opens EmergencyDetailActivity with the title and full message.
 */
package co.galvania.android.emergencies

import host.Driver
import host.HostRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Emergencies on the home feed and their detail. */
@RunWith(HostRunner::class)
class EmergencyJobsTest {

    private val driver = Driver()

    @After
    fun tearDown() = driver.close()

    @Test
    fun aPublishedEmergencyIsACardThatOpensItsDetail() {
        driver.startBackend()
        driver.launch().signIn()

        // The card may start below the visible feed, so it is scrolled into view before the tap.
        driver.scrollTo("Antwerp depot closed: gas leak").tap("Antwerp depot closed: gas leak")
        assertEquals(EmergencyDetailActivity::class.java, driver.top?.javaClass)
        assertTrue(driver.texts().toString(), driver.texts().containsAll(listOf("Antwerp depot closed: gas leak",
            "The Antwerp depot is closed until further notice. Stay away from the site and wait for your team lead's call.")))
    }
}
