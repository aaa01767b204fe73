package co.galvania.android.core.dashboard

import android.net.Uri
import co.galvania.android.core.featureflags.SPFeatureFlagProvider
import co.galvania.android.core.featureflags.config.FeatureFlag
import co.galvania.android.core.featureflags.subproviders.RuntimeFeatureFlagProvider
import co.galvania.android.core.settings.SettingsActivity
import host.Driver
import host.HostRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The React Native home, which the rn_home_screen flag puts in place of the native one. */
@RunWith(HostRunner::class)
class ReactNativeHomeJobsTest {

    private val driver = Driver()

    @After
    fun tearDown() = driver.close()

    @Test
    fun withTheFlagOnTheUserLandsOnTheReactNativeHomeWhichSyncsAndOpensItsDeepLink() {
        val backend = driver.startBackend()
        // a debug build's start: the flag switched on among its runtime flags, which join the shipped ones
        RuntimeFeatureFlagProvider(driver.app).setFeatureEnabled(FeatureFlag.RN_HOME_SCREEN, true)
        SPFeatureFlagProvider.initialize(driver.app, true)
        driver.launch().signIn()

        assertEquals(ReactNativeDashboardActivity::class.java, driver.top?.javaClass)
        assertTrue(driver.texts().toString(), "module_rn_core_dashboard" in driver.texts())

        // its sync runs the foundation modules': the push module registers the device
        fun registered() = backend.state.getAsJsonObject("notifications")?.getAsJsonObject("endpoints")
            ?.entrySet()?.any { it.value.asJsonObject.size() > 0 } == true
        driver.waitUntil { registered() }
        assertTrue(backend.requests.map { it.first }.toString(), registered())

        // home with a dashboard_uri (as a notification opens it): the home follows it
        driver.openRoute("assistant://core/home?dashboard_uri=" + Uri.encode("assistant://core/settings"))
        assertEquals(SettingsActivity::class.java, driver.top?.javaClass)
    }
}
