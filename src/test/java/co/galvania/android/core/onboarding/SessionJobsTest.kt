/*
 * Runs a signed-in user's session paths through the host Driver against the backend: logout,
 * revoked tokens, a language change, a forced update, a magic link and updated terms. Each test
 * starts the backend, launches and signs in, then changes backend state (identity tokens, builds)
 * or device settings. It then asserts on the top activity, on the recorded requests (method and
 * path first, headers second) or on the outgoing intents kept in driver.outside. assertTop waits
 * because screens change only after the backend has replied.
 */
package co.galvania.android.core.onboarding

import android.util.Base64
import co.galvania.android.core.dashboard.NativeDashboardActivity
import co.galvania.android.core.login.expired.LoggedOutActivity
import co.galvania.android.core.login.expired.SessionExpiredActivity
import co.galvania.android.core.version.outdated.VersionOutdatedActivity
import com.google.gson.JsonParser
import host.Driver
import host.HostRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The session jobs of a signed-in user (logout, expiry, language, outdated version, updated terms) and the magic link, against the backend stand-in. */
@RunWith(HostRunner::class)
class SessionJobsTest {

    private val driver = Driver()

    @After
    fun tearDown() = driver.close()

    /** The screen comes once the backend's replies have: on a busy machine later than the tap's settling. */
    private fun assertTop(screen: Class<*>) {
        // The wait's result is ignored; on timeout the assertEquals below fails with
        // driver.screen() as its message.
        driver.waitUntil(60000) { driver.top?.javaClass == screen }
        assertEquals(driver.screen(), screen, driver.top?.javaClass)
    }

    @Test
    fun logoutEndsTheSessionAtTheIdentityProviderAndShowsLoggedOut() {
        driver.startBackend()
        driver.launch().signIn()
        assertTrue(driver.backend.identity.accessTokens.isNotEmpty())

        driver.tap("Profile").tap("Log out").tap("Yes")

        assertTop(LoggedOutActivity::class.java)
        // The app must call the identity provider's end-session endpoint, which leaves it with no
        // access or refresh tokens.
        assertTrue(driver.backend.requests.any { it.first.startsWith("GET /identity/end-session") })
        assertTrue(driver.backend.identity.accessTokens.isEmpty() && driver.backend.identity.refreshTokens.isEmpty())
    }

    @Test
    fun revokedTokensWithoutRefreshEndInSessionExpired() {
        driver.startBackend()
        driver.launch().signIn()
        // With both token sets emptied on the identity side, the app's next API call is refused
        // and so is its refresh.
        driver.backend.identity.accessTokens.clear()
        driver.backend.identity.refreshTokens.clear()

        // the profile form's call gets a 401, and the refresh is refused
        driver.tap("Profile").tap("Edit profile")

        assertTop(SessionExpiredActivity::class.java)
    }

    @Test
    fun changingTheLanguageInSettingsSignsInAgainInTheNewLanguage() {
        driver.startBackend()
        driver.launch().signIn()

        // Choosing Language in settings asks to log out; the tap on "Log out" confirms it.
        driver.tap("Profile").tap("Settings").tap("Language").tap("Log out")
        assertTop(LoggedOutActivity::class.java)
        // The request count is taken here, so only the calls made after signing in again are
        // checked.
        val before = driver.backend.requests.size
        // the terms stay accepted on the device: from welcome straight to the sign-in
        driver.tap("btn_login").tap("Nederlands (België)").tap("Get started")
        assertTop(NativeDashboardActivity::class.java)

        // Only app API paths count, and every one must carry an Accept-Language starting with nl.
        val apiCalls = driver.backend.requests.drop(before).filter { it.first.contains(" /api/") }
        assertTrue(apiCalls.isNotEmpty())
        assertTrue(apiCalls.map { it.first to it.second.getFirst("Accept-Language") }.toString(),
            apiCalls.all { it.second.getFirst("Accept-Language")?.startsWith("nl") == true })
    }

    @Test
    fun aBuildBelowTheMinimumGets410AndTheOutdatedScreenOffersTheLatestBuild() {
        val backend = driver.startBackend()
        driver.launch()
        driver.signIn()
        // Raising the minimum to 2.0.0 puts the running build below it, and the new android 2.1.0
        // entry supplies the download uri that Update must open.
        backend.state.getAsJsonObject("builds").apply {
            addProperty("minimum_version", "2.0.0")
            getAsJsonArray("latest").add(JsonParser.parseString(
                """{"platform": "android", "version": "2.1.0", "download_uri": "market://details?id=co.galvania.delighter&v=2.1.0", "force": false}"""))
        }

        // the next launch goes home, whose resume calls the API
        driver.launch()

        assertTop(VersionOutdatedActivity::class.java)
        // below the minimum the update is forced: no "later"
        assertTrue(driver.texts().toString(), "Later" !in driver.texts())
        driver.tap("Update")
        // driver.outside records intents leaving the app; one must end with the build's market
        // uri.
        assertTrue(driver.outside.toString(), driver.outside.any { it.endsWith("market://details?id=co.galvania.delighter&v=2.1.0") })
    }

    @Test
    fun aMagicLinkRidesOnTheNextAuthorizationRequest() {
        driver.startBackend()
        driver.launch()
        // A magic link opened before sign-in is kept and sent along with the next authorization
        // request.
        driver.open("assistant://authentication/magic-link?magic-code=abc")
        driver.signIn()

        val authorize = driver.backend.requests.map { it.first }.filter { it.startsWith("GET /identity/authorize") }
        assertEquals(1, authorize.size)
        // A dummy scheme and host make the recorded path and query parseable. magic-code must be
        // the URL-safe Base64 of the link's code, so decoding it gives abc back.
        val code = android.net.Uri.parse("https://host" + authorize[0].substringAfter(' ')).getQueryParameter("magic-code")
        assertEquals("abc", String(Base64.decode(code, Base64.URL_SAFE)))
    }

    @Test
    fun updatedTermsComeBeforeHomeOnTheNextLaunchAndVersionsCompareByPart() {
        driver.startBackend()
        driver.launch()
        driver.signIn()
        val onboarding = org.koin.core.context.GlobalContext.get().koin.get<OnboardingManager>()
        // 1.10 is above 1.9: each part counts on its own, not as decimals
        assertTrue(onboarding.convertVersionNameToDigits("1.10.0") > onboarding.convertVersionNameToDigits("1.9.0"))
        // Recording 0.9.0 as the version the terms were finished on makes the terms count as
        // updated on the next launch.
        onboarding.deviceSettings.setString(OnboardingManager.KEY_TERMS_FINISHED_ON_VERSION, "0.9.0")

        driver.launch()

        assertTop(co.galvania.android.core.onboarding.privacy.PrivacyActivity::class.java)
        driver.tap("chk_terms").tap("Continue")
        assertTop(NativeDashboardActivity::class.java)
        // Accepting the terms again clears the updated state.
        assertTrue(!onboarding.isTermsUpdated())
    }
}
