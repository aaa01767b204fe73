/*
 * Opens settings by route, opens a module's setting through its entry, and checks that the detail
 * screen shows the setting's text. It then taps the switch and reads the user's stored value on
 * the backend.
 */
package co.galvania.android.core.settings

import host.Driver
import host.HostRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** A module's own settings page, from the settings hub: the automatic approval switch of the SAP settings module. */
@RunWith(HostRunner::class)
class ModuleSettingsJobTest {

    private val driver = Driver()

    @After
    fun tearDown() = driver.close()

    @Test
    fun moduleSettingIsShownAndChangedOnTheBackend() {
        driver.startBackend()
        // The route skips the profile menu and goes straight to the settings hub.
        driver.launch().signIn().openRoute("assistant://core/settings").tap("Automatic approval")
        assertEquals(driver.screen(), SettingsDetailActivity::class.java, driver.top?.javaClass)
        assertTrue(driver.texts().toString(), driver.texts().any { it.startsWith("Requests from your team are approved automatically") })

        driver.tap("switchView")
        val uuid = "3f6c2a9e-8d41-4b7a-9c15-2e7d8a1b4f60"
        // The safe calls let a missing record fail the assert, which then prints the whole backend
        // state.
        assertTrue(driver.backend.state.toString(), driver.backend.state.getAsJsonObject("sap_settings")?.getAsJsonObject(uuid)?.get("auto_approve")?.asBoolean == true)
    }
}
