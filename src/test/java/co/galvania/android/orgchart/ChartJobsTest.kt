package co.galvania.android.orgchart

import androidx.viewpager.widget.ViewPager
import co.galvania.android.orgchart.chart.ChartActivity
import host.Driver
import host.HostRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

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

        // Marc's team by name: Janssens, Maes, Peeters, Verhoeven; the pager opens on the user herself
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
}
