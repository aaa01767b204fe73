/*
 * Checks the home feed's my-day cards from sign-in onwards. The first test checks the urgent task,
 * summary and alert cards, then opens the task's React Native detail and, from there, a news
 * article. The second test replaces the my-day routes on the backend with server errors and checks
 * that the next home sync leaves the cards already shown in place. Both tests share one Driver,
 * which is closed after each test, and each starts its own backend before launching and signing
 * in.
 */
package co.galvania.android.myday

import backend.GETSTREAM_SITE
import backend.Reply
import co.galvania.android.news.detail.NewsDetailActivity
import co.galvania.android.reactnativebridge.navigation.SpencerReactNativeActivity
import host.Driver
import host.HostRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** My day's cards on the home feed. */
@RunWith(HostRunner::class)
class MyDayJobsTest {

    private val driver = Driver()

    @After
    fun tearDown() = driver.close()

    @Test
    fun urgentTaskSummaryAndAlertCardsShowAndTheUrgentTaskOpensItsDetail() {
        driver.startBackend()
        driver.launch().signIn()

        assertTrue(driver.itemTexts("Check the fire extinguishers").toString(), "Safety" in driver.itemTexts("Check the fire extinguishers"))
        assertTrue(driver.itemTexts("3 tasks for today").toString(), driver.itemTexts("3 tasks for today").containsAll(listOf("1", "Show tasks")))
        driver.scrollTo("Storm warning this afternoon").find("Storm warning this afternoon")
        // The list is scrolled to where the draft alert would be before the check, so the alert
        // counts as absent only if it is really missing and not just off screen.
        assertFalse(driver.scrollTo("Draft alert").texts().toString(), "Draft alert" in driver.texts())

        driver.scrollTo("Open task").tap("Open task")
        val top = driver.top
        assertEquals(SpencerReactNativeActivity::class.java, top?.javaClass)
        assertEquals("module_delhaizemyday_detail", top?.intent?.getStringExtra(SpencerReactNativeActivity.KEY_REACT_NATIVE_MODULE))
        // The React Native screen gets its initial props as one JSON string extra. The test
        // searches that string for the task id instead of parsing it, and the !! fails the test if
        // the extra is missing.
        assertTrue(top?.intent?.getStringExtra(SpencerReactNativeActivity.KEY_INITIAL_PROPS), "\"taskId\":801" in top?.intent?.getStringExtra(SpencerReactNativeActivity.KEY_INITIAL_PROPS)!!)

        // the task's screen opens a linked article through the bridge's open_news_detail event
        driver.callReactNative("NativeMyDayModule.showNewsItem", "[11]")
        assertEquals(NewsDetailActivity::class.java, driver.top?.javaClass)
    }

    @Test
    fun anApiErrorOnTheMyDayEndpointsKeepsTheShownCards() {
        val backend = driver.startBackend()
        driver.launch().signIn()
        driver.scrollTo("Storm warning this afternoon").find("Storm warning this afternoon")

        // from now on the my-day endpoints answer with a server error
        val myDay = "/api/bespoke/delhaize/my-day/users/{uuid}"
        listOf("$myDay/tasks", "$myDay/alerts", "$myDay/tasks/count").forEach { backend.route("GET", it) { Reply.error(500, "Server error") } }
        // mark is the number of requests made before the routes were broken, so since() looks only
        // at later requests. Each request's first element holds the method and the path.
        val mark = backend.requests.size
        fun since(part: String) = backend.requests.drop(mark).any { part in it.first }

        // home syncs again when it comes back; the card feed service's sync ends each sync
        driver.tap("btn_search").back()
        // The test waits up to 30 s for the feed request that ends a home sync. It then asserts
        // that the my-day endpoints were really called, so the cards below survived failed calls
        // and not an absence of calls.
        driver.waitUntil(30000) { since("GET /$GETSTREAM_SITE/api/v1.0/feed/") }
        assertTrue(since("/my-day/users/") && since("GET /$GETSTREAM_SITE/api/v1.0/feed/"))
        // Settling lets the UI finish handling the error replies before the cards are read.
        driver.settle()

        assertTrue(driver.itemTexts("Check the fire extinguishers").toString(), "Safety" in driver.itemTexts("Check the fire extinguishers"))
        assertTrue(driver.itemTexts("3 tasks for today").toString(), "Show tasks" in driver.itemTexts("3 tasks for today"))
        driver.scrollTo("Storm warning this afternoon").find("Storm warning this afternoon")
    }
}
