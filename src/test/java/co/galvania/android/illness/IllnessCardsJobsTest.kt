package co.galvania.android.illness

import android.content.Intent
import co.galvania.android.reactnativebridge.navigation.SpencerReactNativeActivity
import host.Driver
import host.HostRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/**
 * The illness cards the card feed service's activities put on home (seed: stubs/server/data/illness.json):
 * a teammate's sick report, the user's current period and the welcome back after the last one. Their
 * screens run in React Native, whose stand-in shows the component and its properties.
 */
@RunWith(HostRunner::class)
@Config(qualifiers = "h3000dp")
class IllnessCardsJobsTest {

    private val driver = Driver()

    @After
    fun tearDown() = driver.close()

    private fun signInAndWaitForTheCards() {
        driver.startBackend()
        driver.launch().signIn()
        driver.awaitCard("Welcome back")
    }

    private fun assertScreen(component: String, periodId: String) {
        assertEquals(SpencerReactNativeActivity::class.java, driver.top?.javaClass)
        val shown = driver.texts().joinToString("\n")
        assertTrue(shown, shown.startsWith(component) && "illnessPeriodId: $periodId" in shown)
    }

    @Test
    fun aTeammatesReportAndTheWelcomeBackBecomeCardsAndTheirActionsWork() {
        signInAndWaitForTheCards()
        val card = driver.itemTexts("Tom is sick")
        // the teammate fetched from the activity's link, with the reported period and message
        assertTrue(card.toString(), card.containsAll(listOf("Tom is sick", "Tue 15 - Fri 18 Dec 2026", "Flu, I hope to be back on Friday.")))
        driver.installViewer("host.messages", "Compose", "smsto")
        driver.tap("Send a message")
        assertTrue(driver.outside.toString(), "${Intent.ACTION_VIEW} smsto:+3232001133" in driver.outside)

        // back from the messages app: the welcome back's period (fetched from its link) is the one its extension opens
        driver.back().scrollTo("Extend sick leave").tap("Extend sick leave")
        assertScreen("module_illness_calendar", "5490")
    }


    @Test
    fun theCurrentPeriodsCardListsItsRequiredActionsAndOpensTheFirstOpenOne() {
        signInAndWaitForTheCards()
        val texts = driver.texts()
        assertTrue(texts.toString(), texts.containsAll(listOf("When do you expect to be back?", "Team informed", "Set an end date", "Upload a medical certificate")))
        driver.tap("Set end date")
        assertScreen("module_illness_calendar", "5521")
    }
}
