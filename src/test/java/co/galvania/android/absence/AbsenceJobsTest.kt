package co.galvania.android.absence

import co.galvania.android.absence.balance.AbsenceBalanceActivity
import co.galvania.android.absence.detail.AbsencePeriodGroupDetailActivity
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import co.galvania.android.absence.calendar.listitem.AbsenceDayDetailListitemView
import co.galvania.android.absence.overview.AbsenceCalendarOverviewActivity
import co.galvania.android.absence.overview.AbsencesOverViewActivity
import co.galvania.android.absence.request.RequestAbsenceModalActivity
import co.galvania.android.absence.request.edit.RequestEditModalActivity
import co.galvania.android.core.components.dropdown.SpencerDropdownView
import co.galvania.android.core.components.calendar.CalendarView
import co.galvania.android.core.components.calendar.day.CalendarDayView
import co.selrania.android.spencer.absences.R
import org.joda.time.DateTimeConstants
import org.joda.time.LocalDate
import host.Driver
import host.HostRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The absence jobs as a signed-in user runs them from the home menu, against the backend stand-in. */
@RunWith(HostRunner::class)
class AbsenceJobsTest {

    private val driver = Driver()

    @After
    fun tearDown() = driver.close()

    /** Signs in; the sync brings the type groups, whose menu entries open their overview. */
    private fun signInAndOpenHolidays() {
        driver.startBackend()
        driver.launch().signIn().find("Holidays")
        val home = driver.texts()
        assertTrue(home.toString(), listOf("Holidays", "Working from home", "Other leave").all { it in home })
        driver.tap("Holidays")
        assertEquals(AbsencesOverViewActivity::class.java, driver.top?.javaClass)
    }

    private fun period(id: String) = driver.backend.state.getAsJsonObject("absences").getAsJsonArray("periods")
        .map { it.asJsonObject }.first { it.get("id").asString == id }

    /** The row under a section header of the overview. */
    private fun rowUnder(header: String): String = driver.texts().let { it[it.indexOf(header) + 1] }

    private fun views(v: View): Sequence<View> = sequenceOf(v) + ((v as? ViewGroup)?.children?.flatMap { views(it) } ?: emptySequence())

    /** A finger on a day of the top screen's calendar, scrolled to its month. */
    private fun tapDay(day: LocalDate) {
        val calendar = driver.top!!.findViewById<CalendarView>(R.id.calendar)
        calendar.scrollToMonth(day.toDateTimeAtStartOfDay())
        driver.settle()
        views(calendar).filterIsInstance<CalendarDayView>().first { !it.model.isEmpty && it.model.date.toLocalDate() == day }.performClick()
        driver.settle()
    }

    /** The texts of the overview's pending requests section. */
    private fun pendingRows(): Int = driver.texts().let { it.indexOf("Approved") - it.indexOf("Pending requests") - 1 }

    @Test
    fun overviewListsUpcomingHolidaysByStateWithTheBalance() {
        signInAndOpenHolidays()
        val texts = driver.texts()
        // the pending morning before the approved trip
        assertTrue(driver.screen(), texts.indexOf("Pending requests") in 0 until texts.indexOf("Approved"))
        assertTrue(texts.toString(), texts.count { it.contains("Summer trip") } == 1)
        // 12 days of annual leave and 1.5 seniority days left
        assertTrue(texts.toString(), "Balance: 13.5 days" in texts)
    }

    @Test
    fun detailCancelsAPendingRequest() {
        signInAndOpenHolidays()
        driver.tap(rowUnder("Pending requests"))
        assertEquals(AbsencePeriodGroupDetailActivity::class.java, driver.top?.javaClass)
        driver.tap("Cancel request").tap("Yes")
        assertEquals("cancelled", period("3").get("state").asString)
        assertEquals(AbsencesOverViewActivity::class.java, driver.top?.javaClass)
        assertTrue(driver.screen(), "Cancelled" in driver.texts())
    }

    @Test
    fun editMovesAPendingMorningToTheAfternoon() {
        signInAndOpenHolidays()
        driver.tap(rowUnder("Pending requests")).tap("Edit")
        assertEquals(RequestEditModalActivity::class.java, driver.top?.javaClass)
        // the user picks the afternoon in the shift dropdown
        driver.top!!.findViewById<SpencerDropdownView>(R.id.drp_shift).spinner.setSelection(1)
        driver.settle().tap("btn_footer")
        assertEquals("pm", period("3").get("shift").asString)
        assertEquals(AbsencesOverViewActivity::class.java, driver.top?.javaClass)
    }

    @Test
    fun balanceFooterOpensTheBalancePerAbsenceType() {
        signInAndOpenHolidays()
        driver.tap(driver.texts().first { it.startsWith("Balance:") })
        assertEquals(AbsenceBalanceActivity::class.java, driver.top?.javaClass)
        val texts = driver.texts()
        assertTrue(texts.toString(), "Annual leave" in texts && "Seniority days" in texts)
        // 20 days less the past 3 and the trip's 5; 2 seniority days less the pending morning
        assertEquals(listOf("Annual leave", "12 days", "Seniority days", "1.5 days"), texts)
    }

    @Test
    fun requestedDayIsSimulatedReviewedAndSubmitted() {
        signInAndOpenHolidays()
        val pending = pendingRows()
        driver.tap("fab_add")
        assertEquals(RequestAbsenceModalActivity::class.java, driver.top?.javaClass)
        // a finger on the second working day from today
        var day = LocalDate.now()
        repeat(2) { do day = day.plusDays(1) while (day.dayOfWeek == DateTimeConstants.SATURDAY || day.dayOfWeek == DateTimeConstants.SUNDAY) }
        tapDay(day)
        driver.tap("fab_next")
        assertTrue(driver.screen(), "Review your holiday request" in driver.texts())
        driver.tap("Submit request")
        assertEquals(AbsencesOverViewActivity::class.java, driver.top?.javaClass)
        val stored = driver.backend.state.getAsJsonObject("absences").getAsJsonArray("periods").map { it.asJsonObject }.last()
        assertEquals(listOf("11", "ampm", "pending_request", day.toString()),
            listOf("absence_type", "shift", "state").map { stored.get(it).asString } + stored.get("start").asString.take(10))
        // the overview, back on top, lists it with the other pending request
        assertEquals(driver.screen(), 2 * pending, pendingRows())
    }

    @Test
    fun calendarShowsADaysAbsenceAndOpensItsDetail() {
        signInAndOpenHolidays()
        driver.tap("btn_calender")
        assertEquals(AbsenceCalendarOverviewActivity::class.java, driver.top?.javaClass)
        tapDay(LocalDate.parse(period("2").get("start").asString.take(10)))
        views(driver.top!!.findViewById(R.id.lin_sheet)).filterIsInstance<AbsenceDayDetailListitemView>().single().performClick()
        driver.settle()
        assertEquals(AbsencePeriodGroupDetailActivity::class.java, driver.top?.javaClass)
        assertTrue(driver.screen(), driver.texts().any { it.contains("Summer trip") })
    }
}
