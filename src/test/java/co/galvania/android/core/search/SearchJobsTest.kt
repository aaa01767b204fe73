package co.galvania.android.core.search

import androidx.recyclerview.widget.RecyclerView
import co.galvania.android.core.sites.detail.SiteDetailActivity
import com.google.gson.JsonObject
import host.Driver
import host.HostRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.time.Duration

/** The global search from home, a module's "Show all", and the site details a site result opens. */
@RunWith(HostRunner::class)
class SearchJobsTest {

    private val driver = Driver()

    @After
    fun tearDown() = driver.close()

    @Test
    fun searchFromHomeShowsGroupedResultsOpensOneAndKeepsTheTerm() {
        driver.startBackend()
        driver.launch().signIn().tap("btn_search")
        assertEquals(CoreSearchActivity::class.java, driver.top?.javaClass)

        // people by title and sites by name, each under its module's heading
        driver.type("txt_search", "service").advance(Duration.ofSeconds(1))
        val expected = listOf("People", "Sites", "Sofie Peeters", "Tom Janssens", "Ghent Service Centre", "Liège Service Point")
        val texts = mutableListOf<String>()
        driver.waitUntil {
            texts.clear()
            val list = driver.find("lst_search_results") as RecyclerView
            list.scrollToPosition(0)
            texts += driver.settle().texts()
            // the list is taller than the screen: the rest comes into view at its end
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            texts += driver.settle().texts()
            texts.containsAll(expected)
        }
        assertTrue(texts.toString(), texts.containsAll(expected))

        driver.tap("Ghent Service Centre")
        assertEquals(SiteDetailActivity::class.java, driver.top?.javaClass)

        // the opened result's term comes back as history; news items are fetched by their link
        driver.back().type("txt_search", "s").advance(Duration.ofSeconds(1))
        assertTrue(driver.texts().toString(), "service" in driver.texts())
        driver.type("txt_search", "canteen").advance(Duration.ofSeconds(1)).waitUntil { "New canteen opens on Monday" in driver.texts() }
        assertTrue(driver.texts().toString(), "New canteen opens on Monday" in driver.texts())
    }

    @Test
    fun siteDetailShowsAddressContactsAndZones() {
        driver.startBackend()
        driver.launch().signIn().openRoute("assistant://core/site_detail?site_id=2")
        assertEquals(SiteDetailActivity::class.java, driver.top?.javaClass)
        driver.find("Zones")
        val texts = driver.texts()
        assertTrue(texts.toString(), texts.containsAll(listOf("Ghent Service Centre", "Address", "Kortrijksesteenweg 1008, 9000 Ghent",
            "service.ghent@galvania.example", "Zones")))
        // one zone a line, in the order they arrive
        val zones = texts[texts.indexOf("Zones") - 1].split("\n")
        assertEquals(setOf("Workshop", "Parts store", "Loading dock"), zones.toSet())
    }

    /** "Show all" of a module's results lists that model alone, a page at a time. */
    @Test
    fun showAllListsOneModelAndLoadsTheNextPageAtTheListsEnd() {
        driver.startBackend()
        // more field technicians than one page of the search holds
        val users = driver.backend.state.getAsJsonArray("users")
        for (i in 1..24) users.add(JsonObject().apply {
            addProperty("spencer_uuid", "tech-$i"); addProperty("firstname", "Pat")
            addProperty("lastname", "Tech%02d".format(i)); addProperty("title", "Field technician")
        })
        driver.launch().signIn().tap("btn_search")
        driver.type("txt_search", "technician").advance(Duration.ofSeconds(1))
        driver.scrollTo("Show all").tap("Show all")
        assertEquals(SearchDetailActivity::class.java, driver.top?.javaClass)
        fun searches() = driver.backend.requests.map { it.first }.filter { it.startsWith("GET /api/search?") }
        assertTrue(searches().toString(), searches().last().contains("spencer-model=spencer_user.model.user"))
        assertTrue(driver.texts().toString(), "Pat Tech01" in driver.texts())

        // swiping on to the list's end (its loading row) brings the next page
        val list = driver.find("lst_search_results") as RecyclerView
        for (swipe in 1..5) if (searches().none { it.contains("page=2") }) {
            list.smoothScrollToPosition(list.adapter!!.itemCount - 1)
            driver.settle()
        }
        assertTrue(searches().toString(), searches().any { it.contains("page=2") })
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        assertTrue(driver.settle().texts().toString(), "Pat Tech24" in driver.texts())
    }
}
