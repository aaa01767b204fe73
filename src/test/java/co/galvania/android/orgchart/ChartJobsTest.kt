package co.galvania.android.orgchart

import android.content.Intent
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import co.galvania.android.core.search.SearchDetailActivity
import co.galvania.android.core.user.detail.UserDetailActivity
import co.galvania.android.orgchart.chart.ChartActivity
import host.Driver
import host.HostRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.time.Duration

/** The organisation chart from the home menu: the user's colleagues around their manager, refocused by taps. */
@RunWith(HostRunner::class)
class ChartJobsTest {

    private val driver = Driver()

    @After
    fun tearDown() = driver.close()

    private val pager get() = driver.find("pgrUsers") as ViewPager

    private fun colleagueShown() = pager.currentItem

    @Test
    fun chartOpensOnTheUserAndTapsRefocusItOnTeamAndManagerAndOpenDetails() {
        driver.startBackend()
        driver.launch().signIn()
        driver.tap("Organisation chart")
        assertEquals(ChartActivity::class.java, driver.top?.javaClass)

        // Marc's team by name, in two pages (Janssens, Maes, Peeters; Verhoeven); the pager opens on the user herself
        assertTrue(driver.texts().toString(), "Marc Dubois" in driver.texts())
        assertEquals(4, pager.adapter?.count)
        assertEquals(3, colleagueShown())

        // a swipe to Sofie shows her team (Bram); his avatar refocuses the chart on him under Sofie
        pager.currentItem = 2
        driver.settle().tap("BW")
        assertEquals(1, pager.adapter?.count)
        assertTrue(driver.texts().toString(), driver.texts().containsAll(listOf("Bram Wouters", "Apprentice Technician", "Sofie Peeters")))

        // the manager row goes one level up again, on Sofie among her colleagues
        driver.tap("Sofie Peeters")
        assertEquals(4, pager.adapter?.count)
        assertEquals(2, colleagueShown())
        assertTrue(driver.texts().toString(), "Marc Dubois" in driver.texts())

        // a colleague's card opens their details, with today's availability
        pager.currentItem = 0
        driver.settle().tap("Tom Janssens")
        assertTrue(driver.texts().toString(), "Absent today" in driver.texts())
    }

    @Test
    fun colleagueSearchRouteFindsPeopleWithTheirActionsAndOpensTheirDetails() {
        driver.startBackend()
        driver.launch().signIn()
        // the chart first, its people search shortly after
        driver.openRoute("assistant://module_organizationalchart/search_colleague").advance(Duration.ofSeconds(1))
        assertEquals(listOf(ChartActivity::class.java, SearchDetailActivity::class.java), driver.stack.takeLast(2).map { it.activity.javaClass })

        driver.type("txt_search", "sofie").advance(Duration.ofSeconds(1))
        assertTrue(driver.texts().toString(), driver.texts().containsAll(listOf("Sofie Peeters", "Field Service Engineer")))
        // her business mobile and e-mail are whitelisted: a call and a mail action; the call goes to the phone app
        driver.installViewer("host.phone", "Dialer", "tel")
        val actions = driver.find("lin_actions") as ViewGroup
        assertEquals(2, actions.childCount)
        actions.getChildAt(0).performClick()
        driver.settle()
        assertTrue(driver.outside.toString(), "${Intent.ACTION_VIEW} tel:+32470223344" in driver.outside)

        driver.back().tap("Sofie Peeters")
        assertEquals(UserDetailActivity::class.java, driver.top?.javaClass)
        assertTrue(driver.texts().toString(), driver.texts().containsAll(listOf("+32 470 22 33 44", "sofie.peeters@galvania.example")))
    }

}
