/*
 * Checks that signing in and tapping the home menu's link library entry opens a React Native
 * screen, and that a web link handed to that screen from JS opens in the browser outside the app.
 */
package co.galvania.android.linklibrary

import co.galvania.android.reactnativebridge.navigation.SpencerReactNativeActivity
import host.Driver
import host.HostRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The link library job from the home menu; its screens run in React Native, whose calls the host plays. */
@RunWith(HostRunner::class)
class LinkJobsTest {

    private val driver = Driver()

    @After
    fun tearDown() = driver.close()

    @Test
    fun linkLibraryOpensAndATappedWebLinkOpensInTheBrowser() {
        driver.startBackend()
        driver.launch().signIn()
        driver.tap("Link library")
        assertEquals(SpencerReactNativeActivity::class.java, driver.top?.javaClass)

        // The first seeded link whose object has a web_url member is used. If the backend state
        // holds no such link, first throws and the test fails before the bridge is called.
        val link = driver.backend.state.getAsJsonArray("links").first { it.asJsonObject.get("web_url") != null }
        driver.openLinkFromReactNative(link.toString())
        assertTrue(driver.outside.toString(), driver.outside.any { it.startsWith("browser shows https://localhost:8443/intranet/expenses") })
    }
}
