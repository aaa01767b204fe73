package co.galvania.android.team

import android.app.DatePickerDialog
import co.galvania.android.core.user.detail.UserDetailActivity
import co.galvania.android.reactnativebridge.navigation.SpencerReactNativeActivity
import co.galvania.android.team.overview.views.TeamOverviewActivity
import host.Driver
import host.HostRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.joda.time.LocalDate
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowDialog

/** The team's day: the home card of who is away, the team overview, and the team availability screen. */
@RunWith(HostRunner::class)
class TeamJobsTest {

    private val driver = Driver()

    @After
    fun tearDown() = driver.close()

    /** A tap on Tom's row opens his detail, which tells he is absent once his and his manager's records have come back. */
    private fun assertTomsDetailOpensOnTap() {
        driver.tap("Tom Janssens")
        assertEquals(UserDetailActivity::class.java, driver.top?.javaClass)
        driver.waitUntil(45000) { "Absent today" in driver.texts() }
        assertTrue(driver.texts().toString(), "Absent today" in driver.texts())
    }

    @Test
    fun homeCardAndOverviewListTheAbsentMemberFirst() {
        driver.startBackend()
        driver.launch().signIn()
        // the cards come when every module's sync has ended, the team's further down the feed
        driver.awaitCard("Your team today")
        val card = driver.itemTexts("Your team today")
        assertTrue(card.toString(), card.containsAll(listOf("Your team today", "Tom Janssens", "Absent")))
        // the card's row opens the member's details
        assertTomsDetailOpensOnTap()
        driver.back()

        driver.scrollTo("My team").tap("My team")
        assertEquals(TeamOverviewActivity::class.java, driver.top?.javaClass)
        val texts = driver.texts()
        // the absent member before the others (Lotte works six days a week, so she is always listed)
        val rows = listOf("Tom Janssens", "Lotte Maes").map { texts.indexOf(it) }
        assertTrue(texts.toString(), "Absent" in texts && rows[0] >= 0 && rows[0] < rows[1])

        // the calendar reaches back and ahead as the module's past (1) and future (3) months say
        driver.tap("btn_calender")
        val picker = (ShadowDialog.getLatestDialog() as DatePickerDialog).datePicker
        assertEquals(LocalDate.now().minusMonths(1), LocalDate(picker.minDate))
        assertEquals(LocalDate.now().plusMonths(3), LocalDate(picker.maxDate))
        driver.back()

        assertTomsDetailOpensOnTap()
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
