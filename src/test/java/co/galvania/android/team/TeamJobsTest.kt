package co.galvania.android.team

import co.galvania.android.core.user.detail.UserDetailActivity
import co.galvania.android.reactnativebridge.navigation.SpencerReactNativeActivity
import co.galvania.android.team.overview.views.TeamOverviewActivity
import host.Driver
import host.HostRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The team's day: the home card of who is away, the team overview, and the team availability screen. */
@RunWith(HostRunner::class)
class TeamJobsTest {

    private val driver = Driver()

    @After
    fun tearDown() = driver.close()

    @Test
    fun homeCardAndOverviewListTheAbsentMemberFirst() {
        driver.startBackend()
        driver.launch().signIn()
        assertTrue(driver.texts().toString(), driver.texts().containsAll(listOf("Your team today", "Tom Janssens")))

        driver.tap("My team")
        assertEquals(TeamOverviewActivity::class.java, driver.top?.javaClass)
        val texts = driver.texts()
        val rows = listOf("Tom Janssens", "Lotte Maes", "Sofie Peeters").map { texts.indexOf(it) }
        assertTrue(texts.toString(), "Absent" in texts && rows.all { it >= 0 } && rows[0] == rows.minOrNull())

        driver.tap("Tom Janssens")
        assertEquals(UserDetailActivity::class.java, driver.top?.javaClass)
        assertTrue(driver.texts().toString(), "Absent today" in driver.texts())
    }

    @Test
    fun teamAvailabilityOpensItsReactNativeScreen() {
        driver.startBackend()
        driver.launch().signIn()
        driver.tap("Team availability")
        val top = driver.top
        assertEquals(SpencerReactNativeActivity::class.java, top?.javaClass)
        assertEquals("module_team_availability_overview", top?.intent?.getStringExtra(SpencerReactNativeActivity.KEY_REACT_NATIVE_MODULE))
    }
}
