package co.galvania.android.shiftnext

import co.galvania.android.reactnativebridge.navigation.SpencerReactNativeActivity
import com.google.gson.JsonParser
import host.Driver
import host.HostRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The shift cards the card feed service's activities put on home (seed: stubs/server/data/shiftnext.json):
 * today's shift and the answers to swap requests; their day opens in React Native, whose stand-in
 * shows the component and its properties.
 */
@RunWith(HostRunner::class)
@Config(qualifiers = "h3000dp")
class ShiftNextCardsJobsTest {

    private val driver = Driver()

    @After
    fun tearDown() = driver.close()

    private fun signInAndWaitForTheCards(vararg activities: String) {
        val feed = driver.startBackend().state.getAsJsonObject("getstream").getAsJsonObject("feeds")
            .getAsJsonArray("user:3f6c2a9e_8d41_4b7a_9c15_2e7d8a1b4f60")
        activities.forEach { feed.add(JsonParser.parseString(it)) }
        driver.launch().signIn()
        driver.awaitCard("Shift swap rejected")
    }

    private fun assertDayDetail(shiftDayId: String) {
        assertEquals(SpencerReactNativeActivity::class.java, driver.top?.javaClass)
        val shown = driver.texts().joinToString("\n")
        assertTrue(shown, shown.startsWith("module_shift_v3_detail") && "shiftDayId: $shiftDayId" in shown)
    }

    @Test
    fun todaysShiftCardListsItsPeriodsAndOpensTheDay() {
        // today's shift, on top of every card (so kept out of the shared seed, which other areas' home checks see)
        signInAndWaitForTheCards("""{"id": "71c0e5a4-3b9e-11f1-8f3c-0a58a9feac02", "actor": "module_shift_v3", "verb": "shift_day_detail",
            "object": "shift_day:sd-20261217", "foreign_id": "shift_day_detail:sd-20261217", "time": "2026-12-16T18:00:00.000",
            "to": [], "href": "/api/shifts/days/sd-20261217"}""")
        // its card comes once the day itself has been fetched
        val texts = driver.awaitCard("Your shift today").texts()
        // the day fetched from the activity's link; a period without an end shows its length
        assertTrue(texts.toString(), texts.containsAll(listOf("Your shift today", "Early shift", "Depot Antwerp", "07:00 - 11:30", "Break", "30 minutes")))
        driver.tap("Show details")
        assertDayDetail("sd-20261217")
    }

    @Test
    fun swapAnswersTellApprovedFromRejectedAndOpenTheirDay() {
        signInAndWaitForTheCards()
        val approved = driver.itemTexts("Shift swap approved")
        assertTrue(approved.toString(), "Approved" in approved && "Rejected" !in approved)
        val rejected = driver.itemTexts("Shift swap rejected")
        assertTrue(rejected.toString(), "Rejected" in rejected && "Approved" !in rejected)
        driver.tap("Tue 29 Dec 2026")
        assertDayDetail("sd-20261229")
    }
}
