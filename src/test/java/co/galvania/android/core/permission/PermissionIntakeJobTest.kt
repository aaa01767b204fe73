package co.galvania.android.core.permission

import android.app.NotificationManager
import co.galvania.android.core.dashboard.NativeDashboardActivity
import co.galvania.android.core.permission.intake.PermissionIntakeActivity
import host.Driver
import host.HostRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The permission intake after sign-in, on a device where the app's notifications are switched off. */
@RunWith(HostRunner::class)
class PermissionIntakeJobTest {

    private val driver = Driver()

    @After
    fun tearDown() = driver.close()

    @Test
    fun intakeAsksForNotificationsOpensTheirSettingsAndSkipEndsAtHome() {
        driver.startBackend()
        shadowOf(driver.app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        // the sign-in lands on the intake, not home
        driver.launch().onboard().waitUntil(90000) { driver.top is PermissionIntakeActivity }
        assertEquals(driver.screen(), PermissionIntakeActivity::class.java, driver.top?.javaClass)
        assertTrue(driver.texts().toString(), driver.texts().containsAll(listOf("Allow notifications", "Turn on", "Cancel")))

        driver.tap("Turn on")
        assertTrue(driver.outside.toString(), "android.settings.APP_NOTIFICATION_SETTINGS" in driver.outside)

        // back from the settings with notifications still off, the user skips
        driver.back().tap("Cancel")
        assertEquals(driver.screen(), NativeDashboardActivity::class.java, driver.top?.javaClass)
    }
}
