/*
 * Checks where EntryActivity sends the user. With no signed-in user it starts
 * LanguagePickerActivity and finishes; for a signed-in user, a route URI opens that route's
 * screen. The route cases run the whole app through Driver and close it in finally, so a failing
 * assertion does not leave it running.
 */
package co.galvania.android.core.app

import co.galvania.android.assistant.SpencerApplicationController
import co.galvania.android.core.onboarding.languagepicker.LanguagePickerActivity
import co.galvania.android.core.settings.SettingsActivity
import co.galvania.android.core.sites.detail.SiteDetailActivity
import host.Driver
import host.HostRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(HostRunner::class)
class EntryActivityTest {

    @Test
    fun launchWithoutUserOpensTheLanguagePicker() {
        // The later checks depend on HostRunner's application being SpencerApplicationController.
        assertTrue(RuntimeEnvironment.getApplication() is SpencerApplicationController)

        val entry = Robolectric.buildActivity(EntryActivity::class.java).setup().get()

        // nextStartedActivity is the intent EntryActivity started, and its component names the
        // target screen.
        val next = shadowOf(entry).nextStartedActivity
        assertEquals(LanguagePickerActivity::class.java.name, next.component?.className)
        assertTrue(entry.isFinishing)
    }

    @Test
    fun aSignedInUsersRouteInTheUriExtraOpensItsScreenInsteadOfHome() {
        val driver = Driver()
        try {
            driver.startBackend()
            driver.launch().signIn()
            driver.openRoute("assistant://core/settings")
            assertEquals(SettingsActivity::class.java, driver.top?.javaClass)
        } finally {
            driver.close()
        }
    }

    @Test
    fun aSecondRouteThroughTheLauncherOpensItsScreenToo() {
        val driver = Driver()
        try {
            driver.startBackend()
            // The first route is opened and then backed out of, so the second route arrives while
            // the app is already running.
            driver.launch().signIn().openRoute("assistant://core/settings").back()
            driver.openRoute("assistant://core/site_detail?site_id=2")
            // driver.screen() is the failure message, showing what was on screen instead.
            assertEquals(driver.screen(), SiteDetailActivity::class.java, driver.top?.javaClass)
        } finally {
            driver.close()
        }
    }
}
