package co.galvania.android.core.search

import androidx.recyclerview.widget.RecyclerView
import co.galvania.android.core.sites.detail.SiteDetailActivity
import host.Driver
import host.HostRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.time.Duration

/** The global search from home, and the site details a site result opens. */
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
        val texts = driver.texts().toMutableList()
        // the list is taller than the screen: the rest comes into view at its end
        val list = driver.find("lst_search_results") as RecyclerView
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        texts += driver.settle().texts()
        assertTrue(texts.toString(), texts.containsAll(listOf("People", "Sites", "Sofie Peeters", "Tom Janssens", "Ghent Service Centre", "Liège Service Point")))

        driver.tap("Ghent Service Centre")
        assertEquals(SiteDetailActivity::class.java, driver.top?.javaClass)

        // the opened result's term comes back as history; news items are fetched by their link
        driver.back().type("txt_search", "s").advance(Duration.ofSeconds(1))
        assertTrue(driver.texts().toString(), "service" in driver.texts())
        driver.type("txt_search", "canteen").advance(Duration.ofSeconds(1))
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
}
