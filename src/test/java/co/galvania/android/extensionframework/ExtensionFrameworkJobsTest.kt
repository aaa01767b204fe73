/*
 * Checks that a trigger card on the home feed shows its text and both actions, and that its action
 * opens the browser only after a confirmation.
 */
package co.galvania.android.extensionframework

import host.Driver
import host.HostRunner
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** A trigger's invocation card on the home feed. */
@RunWith(HostRunner::class)
class ExtensionFrameworkJobsTest {

    private val driver = Driver()

    @After
    fun tearDown() = driver.close()

    @Test
    fun aTriggerCardsActionOpensTheBrowserOnceConfirmed() {
        driver.startBackend()
        driver.launch().signIn()

        val card = driver.itemTexts("Opening checklist")
        assertTrue(card.toString(), card.containsAll(listOf("Fill in today's opening checklist before 9:00.", "Start checklist", "Later")))
        driver.tap("Start checklist")
        // The first tap only asks for confirmation, so nothing has left the app yet.
        assertTrue(driver.outside.toString(), driver.outside.isEmpty())
        driver.tap("Continue")
        // Only the start of the link is checked, so the redirect value that follows may be
        // anything.
        assertTrue(driver.outside.toString(), driver.outside.any {
            it.startsWith("browser shows https://forms.galvania.example/checklists/opening?store=12&redirect_uri=")
        })
    }
}
