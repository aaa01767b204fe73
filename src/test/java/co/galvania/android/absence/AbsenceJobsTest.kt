package co.galvania.android.absence

import co.galvania.android.absence.approval.ApproveDetailActivity
import co.galvania.android.absence.approval.ApproveOverviewActivity
import co.galvania.android.absence.balance.AbsenceBalanceActivity
import co.galvania.android.absence.balance.detail.AbsenceBalanceDetailActivity
import co.galvania.android.absence.detail.AbsencePeriodGroupDetailActivity
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import co.galvania.android.absence.calendar.listitem.AbsenceDayDetailListitemView
import co.galvania.android.absence.overview.AbsenceCalendarOverviewActivity
import co.galvania.android.absence.overview.AbsencesOverViewActivity
import co.galvania.android.absence.request.RequestAbsenceModalActivity
import co.galvania.android.absence.request.error.RequestAbsenceErrorFragment
import co.galvania.android.absence.request.edit.RequestEditModalActivity
import co.galvania.android.absence.request.select_type.view.partial.PartialTimeView
import co.galvania.android.core.components.dropdown.SpencerDropdownView
import co.galvania.android.core.dashboard.NativeDashboardActivity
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
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/** The absence jobs as a signed-in user runs them from the home menu, against the backend stand-in. */
@RunWith(HostRunner::class)
class AbsenceJobsTest {

    private val driver = Driver()

    @After
    fun tearDown() = driver.close()

    /** Signs in; the sync brings the type groups, whose menu entries open their overview. */
    private fun signInAndOpenHolidays() {
        driver.startBackend()
        driver.launch().signIn().find("Holidays", 90000)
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

    /** A type group the app has no configuration for gets no menu entry; the configured groups keep theirs. */
    @Test
    fun groupWithoutConfigurationLeavesTheOtherMenuEntries() {
        driver.startBackend()
        driver.backend.state.getAsJsonObject("absences").getAsJsonArray("type_groups").let { groups ->
            groups.add(groups[0].deepCopy().asJsonObject.apply { addProperty("id", "4"); addProperty("config_id", "sick_leave"); addProperty("name", "Sick leave") })
        }
        driver.launch().signIn().find("Holidays", 90000)
        val home = driver.texts()
        assertTrue(home.toString(), listOf("Holidays", "Working from home", "Other leave").all { it in home })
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

    /** The edit screen recreated by the system (the device turned) still edits the period. */
    @Test
    fun editSurvivesTheScreenBeingRecreated() {
        signInAndOpenHolidays()
        driver.tap(rowUnder("Pending requests")).tap("Edit")
        // the system ends the screen and brings it back from its saved state
        val old = driver.stack.removeAt(driver.stack.lastIndex)
        val state = Bundle().also { old.controller.pause().saveInstanceState(it) }
        old.controller.stop().destroy()
        driver.stack.add(Driver.Entry(Robolectric.buildActivity(old.activity.javaClass, old.intent).setup(state), old.intent, old.source, old.forResult))
        driver.settle()
        driver.top!!.findViewById<SpencerDropdownView>(R.id.drp_shift).spinner.setSelection(1)
        driver.settle().tap("btn_footer")
        assertEquals("pm", period("3").get("shift").asString)
    }

    /** A partial absence opens on its own hours; an end picked before its start moves the start back by the group's minimum hour; the picked end stays. */
    @Test
    fun partialEndPickedBeforeTheStartStays() {
        driver.startBackend()
        period("3").apply {
            addProperty("shift", "partial")
            addProperty("start", get("start").asString.take(10) + "T12:00:00Z")
            addProperty("end", get("end").asString.take(10) + "T14:00:00Z")
        }
        driver.launch().signIn().find("Holidays", 90000)
        // a device's spinner reports no selection for the shift that the dropdown doesn't list
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        driver.tap("Holidays").tap(rowUnder("Pending requests")).tap("Edit")
        System.clearProperty("robolectric.useRealSpinnerSelection")
        val partial = driver.top!!.findViewById<PartialTimeView>(R.id.partial_time_validator)
        // the screen opens on the period's own two hours
        assertEquals(partial.from.plusHours(2), partial.untill)
        val end = partial.from.minusHours(1)
        // a finger on the end dropdown opens the time picker, where the user sets an hour before the start
        partial.dropDownTill.spinner.dispatchTouchEvent(MotionEvent.obtain(0L, 0L, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(end.hourOfDay, end.minuteOfHour) }
            .getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        driver.settle()
        assertEquals(listOf(end.minusHours(1), end).map { it.toLocalTime() }, listOf(partial.from, partial.untill).map { it.toLocalTime() })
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
    fun daysOfASubmitThatGotNoAnswerAreListedWithTheGenericError() {
        signInAndOpenHolidays()
        driver.tap("fab_add")
        tapDay(generateSequence(LocalDate.now().plusDays(1)) { it.plusDays(1) }
            .filter { it.dayOfWeek != DateTimeConstants.SATURDAY && it.dayOfWeek != DateTimeConstants.SUNDAY }.elementAt(1))
        driver.tap("fab_next")
        assertTrue(driver.screen(), "Review your holiday request" in driver.texts())
        // the backend goes away before the submit, which then fails without an error body
        driver.backend.stop()
        driver.tap("Submit request")
        assertTrue(driver.screen(), "Not everything was submitted" in driver.texts())
        assertEquals(driver.screen(), 1, driver.texts().count { it == "An unexpected error occurred. Please try again." })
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

    @Test
    fun refusedSimulationListsWhyTheDaysCantBeRequested() {
        signInAndOpenHolidays()
        driver.tap("fab_add")
        // two days apart: the second and the fourth working day from today
        val days = generateSequence(LocalDate.now().plusDays(1)) { it.plusDays(1) }
            .filter { it.dayOfWeek != DateTimeConstants.SATURDAY && it.dayOfWeek != DateTimeConstants.SUNDAY }.take(4).toList()
        tapDay(days[1])
        tapDay(days[3])
        // meanwhile the holiday balances are used up elsewhere, so the simulation refuses both days
        driver.backend.state.getAsJsonObject("absences").getAsJsonArray("rights").map { it.asJsonObject }
            .filter { it.get("absence_type").asString in setOf("11", "12") }.forEach { it.addProperty("amount", 0) }
        driver.tap("fab_next")
        assertTrue(driver.screen(), "Review your holiday request" in driver.texts())
        driver.tap("Several days could not be requested. Check them and try again.")
        val errors = (driver.top as RequestAbsenceModalActivity).supportFragmentManager.fragments.last()
        assertEquals(RequestAbsenceErrorFragment::class.java, errors.javaClass)
        assertEquals(driver.screen(), 2, driver.texts().count { it == "Your balance for Annual leave is too small" })
    }

    @Test
    fun balanceDetailShowsTheTimeAccountsStillValid() {
        driver.startBackend()
        driver.launch().signIn().find("Other leave", 90000)
        driver.tap("Other leave")
        driver.tap(driver.texts().first { it.startsWith("Balance:") })
        assertEquals(AbsenceBalanceActivity::class.java, driver.top?.javaClass)
        driver.tap("Wedding")
        assertEquals(AbsenceBalanceDetailActivity::class.java, driver.top?.javaClass)
        // of three accounts, one has expired and one went to the past wedding day
        assertEquals(driver.screen(), listOf("Wedding", "Validity", "1 day"), driver.texts().filter { !it.contains(" - ") })
        assertEquals(driver.screen(), 1, driver.texts().count { it.contains(" - ") })
    }

    /** The approver's card for several requests opens their overview: one is approved in its detail, the rest all at once. */
    @Test
    fun approvalCardLeadsToApprovingOneRequestThenAll() {
        driver.startBackend()
        // the card comes with the sync after the sign-in
        driver.launch().signIn()
        driver.awaitCard("2 holiday requests to approve").tap("2 holiday requests to approve")
        assertEquals(ApproveOverviewActivity::class.java, driver.top?.javaClass)
        assertEquals(driver.screen(), 2, driver.texts().count { it == "Marc Dubois" })
        driver.tap("Marc Dubois")
        assertEquals(ApproveDetailActivity::class.java, driver.top?.javaClass)
        assertTrue(driver.screen(), "Long weekend" in driver.texts())
        driver.tap("Approve")
        assertEquals("approved", period("51").get("state").asString)
        assertEquals(ApproveOverviewActivity::class.java, driver.top?.javaClass)
        assertEquals(driver.screen(), 1, driver.texts().count { it == "Marc Dubois" })
        driver.tap("Approve all")
        assertEquals("approved", period("52").get("state").asString)
        assertEquals(NativeDashboardActivity::class.java, driver.top?.javaClass)
    }

    /** Rejecting asks a reason; it is required only where the group says so (other leave, not working from home). */
    @Test
    fun rejectionNeedsAReasonOnlyWhereConfigured() {
        driver.startBackend()
        driver.launch().signIn()
        driver.awaitCard("1 home working request to approve").tap("1 home working request to approve")
        assertEquals(ApproveDetailActivity::class.java, driver.top?.javaClass)
        driver.tap("Reject").tap("Confirm")
        assertEquals("rejected_request", period("53").get("state").asString)
        // back home, the feed shows the remaining request once the sync that follows has applied its cards
        driver.waitUntil { runCatching { driver.scrollTo("1 leave request to approve").find("1 leave request to approve", 0) }.isSuccess }
        driver.tap("1 leave request to approve").tap("Reject").tap("Confirm")
        // without a reason the confirmation does nothing
        assertEquals("pending_request", period("54").get("state").asString)
        driver.type("Reason (optional)", "The team is short that week").tap("Confirm")
        assertEquals(listOf("rejected_request", "The team is short that week"),
            listOf("state", "feedback").map { period("54").get(it).asString })
    }
}
