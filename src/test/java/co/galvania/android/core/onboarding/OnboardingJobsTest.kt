package co.galvania.android.core.onboarding

import android.content.Intent
import co.galvania.android.core.dashboard.NativeDashboardActivity
import co.galvania.android.core.onboarding.login.LoginActivity
import com.obravia.android.spencer.core.language.LocaleManager
import host.Driver
import host.HostRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RuntimeEnvironment

/** The onboarding jobs as a new user runs them from the launcher, against the backend stand-in. */
@RunWith(HostRunner::class)
class OnboardingJobsTest {

    private val driver = Driver()

    @After
    fun tearDown() = driver.close()

    @Test
    fun newUserPicksLanguageAcceptsTermsSignsInAndLandsHome() {
        driver.startBackend()
        driver.launch().tap("English").tap("Get started")
        driver.tap("Continue")
        // the checkbox policy holds the user on the privacy screen until the terms are accepted
        assertTrue(driver.top !is LoginActivity)
        driver.tap("chk_terms").tap("Continue").awaitHome()

        assertEquals(NativeDashboardActivity::class.java, driver.top?.javaClass)
        assertTrue(driver.texts().toString(), "Hi Ines" in driver.texts())
    }

    @Test
    fun aSystemLanguageTheAppLacksFallsBackToASupportedOne() {
        driver.startBackend()
        driver.launch()
        // no language picked yet: the system switches to German, which the app doesn't offer
        RuntimeEnvironment.setQualifiers("+de")
        driver.app.sendBroadcast(Intent(Intent.ACTION_LOCALE_CHANGED))
        driver.settle()

        assertEquals("en", driver.app.resources.configuration.locale.language)
    }

    @Test
    fun everySystemLanguageChangeIsFollowedWhileNoneWasPicked() {
        driver.startBackend()
        driver.launch()
        // no language picked yet: the system switches to Dutch, then to French
        for (qualifiers in listOf("+nl-rBE", "+fr-rBE")) {
            RuntimeEnvironment.setQualifiers(qualifiers)
            driver.app.sendBroadcast(Intent(Intent.ACTION_LOCALE_CHANGED))
            driver.settle()
        }

        assertEquals("fr-BE", driver.app.resources.configuration.locale.toLanguageTag())
        assertEquals("fr-BE", GlobalContext.get().koin.get<LocaleManager>().fetchPreferredLocale().toLanguageTag())
    }
}
