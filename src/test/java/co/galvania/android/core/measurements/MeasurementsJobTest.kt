/*
 * Checks that opening a news article produces a "show" measurement event that reaches the
 * backend's event hub. The event must carry the entity, publication id, service uuid and customer,
 * and the measurement token must be fetched exactly once. events() reads the hub's received events
 * from backend state, and the test polls it until a show event appears.
 */
package co.galvania.android.core.measurements

import co.galvania.android.news.detail.NewsDetailActivity
import host.Driver
import host.HostRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** Measurement events go to the event hub the backend's token names. */
@RunWith(HostRunner::class)
class MeasurementsJobTest {

    private val driver = Driver()

    @After
    fun tearDown() = driver.close()

    private fun events() = driver.backend.state.getAsJsonObject("measurements").getAsJsonArray("events").map { it.asJsonObject }

    @Test
    fun openingAnArticleSendsItsShowEventToTheEventHub() {
        driver.startBackend()
        driver.launch().signIn()
        driver.tap("Company news").tap("New canteen opens on Monday")
        assertEquals(NewsDetailActivity::class.java, driver.top?.javaClass)

        // the batch goes out on the manager's own timer, after a token call
        fun show() = events().firstOrNull { it.get("event_name").asString == "show" }
        // waitUntil's own result is ignored; show() is read again afterwards, so a timeout
        // surfaces as null in the assertion below.
        val show = driver.waitUntil(30000) { show() != null }.let { show() }
        assertTrue(driver.backend.requests.map { it.first }.toString(), show != null)
        assertEquals("news", show!!.get("entity").asString)
        assertEquals(11, show!!.getAsJsonObject("data").get("publication_id").asInt)
        assertEquals("svc-technical-support", show!!.get("service_uuid").asString)
        assertEquals("assistant", show!!.get("customer").asString)
        // Only one GET on the token endpoint: the batch goes out with a single token fetch.
        assertEquals(1, driver.backend.requests.count { it.first == "GET /api/measurements/token" })
    }
}
