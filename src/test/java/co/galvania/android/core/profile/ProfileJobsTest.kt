/*
 * Drives a signed-in user's profile and settings screens end to end through a Driver. Each test
 * starts the backend, launches and signs in, moves on by tapping visible texts or opening a route,
 * then checks the top activity and the shown texts. The edit tests also read the user's record
 * back from the backend to prove the change was stored. The form page runs in a WebView, so each
 * edit test supplies the page's side itself: one through Robolectric's WebView shadow, the other
 * through the driver's form helpers.
 */
package co.galvania.android.core.profile

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import co.galvania.android.core.forms.SpencerFormActivity
import co.galvania.android.core.forms.form.SpencerFormApiBridge
import co.galvania.android.core.settings.PushActivity
import co.galvania.android.core.settings.SettingsActivity
import host.Driver
import host.HostRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The profile and settings jobs of a signed-in user, from the home menu, against the backend stand-in. */
@RunWith(HostRunner::class)
class ProfileJobsTest {

    /**
     * JUnit builds a new instance for every test method, so each test gets its own Driver and
     * nothing carries over between tests.
     */
    private val driver = Driver()

    /**
     * This runs after every test, failed ones included, so the driver is always closed.
     */
    @After
    fun tearDown() = driver.close()

    @Test
    fun profileShowsTheUserAndOpensFaqAndSettings() {
        driver.startBackend()
        driver.launch().signIn().tap("Profile")
        // The current screen is the failure message, so a wrong activity shows where the app
        // actually stopped.
        assertEquals(driver.screen(), ProfileActivity::class.java, driver.top?.javaClass)
        val texts = driver.texts()
        assertTrue(texts.toString(), "Ines Verhoeven" in texts && "Field Service Engineer" in texts && "Log out" in texts)

        driver.tap("Settings")
        assertEquals(driver.screen(), SettingsActivity::class.java, driver.top?.javaClass)

        // the FAQ is the company's help page, shown by the device's browser
        driver.back().tap("Frequently asked questions")
        // Only the start of the entry is matched, so anything the link carries after the help
        // page's path still passes.
        assertTrue(driver.outside.toString(), driver.outside.any { it.startsWith("browser shows https://vendor-app.example/assistant/help") })
    }

    @Test
    fun settingsOpensNotificationsAndShowsTheVersion() {
        driver.startBackend()
        driver.launch().signIn().openRoute("assistant://core/settings")
        assertEquals(driver.screen(), SettingsActivity::class.java, driver.top?.javaClass)
        // The version line is checked only by its shape, so any version and build number pass.
        assertTrue(driver.texts().toString(), driver.texts().any { it.startsWith("Version: ") && " - Build: " in it })

        driver.tap("Notifications")
        assertEquals(driver.screen(), PushActivity::class.java, driver.top?.javaClass)
    }

    @Test
    fun editedProfileIsPutAndShownInTheHeader() {
        driver.startBackend()
        driver.launch().signIn().tap("Profile").tap("Edit profile")
        assertEquals(driver.screen(), SpencerFormActivity::class.java, driver.top?.javaClass)

        // The form page's script can't run under Robolectric's WebView: the test plays its part, the
        // validity call on the "Android" bridge and the answer to window.getFormObject().
        val web = findWebView(driver.top!!.window.decorView)!!
        (shadowOf(web).getJavascriptInterface("Android") as SpencerFormApiBridge).formValid(true)
        // The page is first marked valid, then settled, so the Submit tap reaches an enabled
        // action.
        driver.settle().tap("Submit")
        // Submit has to ask the page for its form object; this proves that expression was
        // evaluated.
        assertEquals("window.getFormObject()", shadowOf(web).lastEvaluatedJavascript)
        // Handing the callback this JSON plays the page's answer, which the app then takes as the
        // edited profile.
        shadowOf(web).lastEvaluatedJavascriptCallback.onReceiveValue("""{"firstname":"Inès","lastname":"Verhoeven","title":"Lead Engineer"}""")
        driver.settle()

        assertEquals(driver.screen(), ProfileActivity::class.java, driver.top?.javaClass)
        // The accented first name shows that the header uses the answered values, not the old
        // record.
        assertTrue(driver.texts().toString(), "Inès Verhoeven" in driver.texts() && "Lead Engineer" in driver.texts())
        // The stored title proves the edit reached the backend, not just the screen.
        assertEquals("Lead Engineer", driver.backend.user("3f6c2a9e-8d41-4b7a-9c15-2e7d8a1b4f60")!!.get("title").asString)
    }

    @Test
    fun chosenLocationBecomesTheUsersDefaultSiteAndTheCallToActionGoes() {
        driver.startBackend()
        driver.launch().signIn().tap("Profile").tap("Choose location")
        assertEquals(driver.screen(), SpencerFormActivity::class.java, driver.top?.javaClass)
        // the page answers with one of the sites the form offers; the answer's site link is fetched on another thread
        driver.formValid(true).tap("Submit").formAnswer("""{"firstname":"Ines","lastname":"Verhoeven","default_site":"2"}""")
        // The answer's site link is fetched on another thread, so the test waits until the entry
        // is gone instead of settling once.
        driver.waitUntil { "Choose location" !in driver.texts() }

        assertEquals(driver.screen(), ProfileActivity::class.java, driver.top?.javaClass)
        assertTrue(driver.screen(), "Choose location" !in driver.texts())
        // The answered id becomes a link object, so "2" is stored as href /api/sites/2.
        assertEquals("/api/sites/2", driver.backend.user("3f6c2a9e-8d41-4b7a-9c15-2e7d8a1b4f60")!!.getAsJsonObject("default_site").get("href").asString)
    }

    /**
     * Searches depth first: a WebView is returned as it is, and a group's children are tried in
     * order. The lazy sequence stops at the first match, so the first WebView found wins; null
     * means there is none.
     */
    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { findWebView(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }
}
