/*
 * Drives the signed-in home screen, NativeDashboardActivity, through Driver against its stubbed
 * backend. The tests cover which modules the menu lists and in what order, the client logo, a
 * language change after the screen is gone, and the feed's hide button. Each test starts the
 * backend before launch, since the first two change the backend state or the app's config before
 * sign-in, and tearDown closes the driver after every test.
 */
package co.galvania.android.core.dashboard

import android.view.ViewGroup
import android.widget.ImageView
import co.selrania.android.spencer.core.R
import co.galvania.android.core.app.ApplicationController
import co.galvania.android.core.module.lifecycle.LifeCycleManager
import co.galvania.android.core.search.CoreSearchActivity
import com.obravia.android.spencer.core.config.SpencerConfig
import co.galvania.android.news.news.overview.NewsOverviewActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.JsonArray
import com.google.gson.JsonPrimitive
import host.Driver
import host.HostRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext

/** The home screen's menu as the signed-in user sees and uses it. */
@RunWith(HostRunner::class)
class HomeJobsTest {

    /**
     * One driver per test, since JUnit makes a new instance of the class for each test.
     */
    private val driver = Driver()

    @After
    fun tearDown() = driver.close()

    @Test
    fun menuListsTheUnrestrictedModulesInOrderAndOpensThem() {
        val backend = driver.startBackend()
        // The backend's state is JSON, and the signed-in user's id keys that user's list of
        // restricted modules.
        val user = backend.state.getAsJsonObject("identity").get("signed_in_user").asString
        backend.state.getAsJsonObject("restricted_modules").add(user, JsonArray().apply { add(JsonPrimitive("module_linklibrary")) })
        driver.launch().signIn()

        val texts = driver.texts()
        assertFalse(texts.toString(), "Link library" in texts)
        // indexOf gives -1 for a missing text, so this range check also fails if either entry is
        // absent or if they are out of order.
        assertTrue(texts.toString(), texts.indexOf("Company news") in 0 until texts.indexOf("Organisation chart"))
        driver.tap("Company news")
        assertEquals(NewsOverviewActivity::class.java, driver.top?.javaClass)
        // After backing out of the news screen, btn_search is tapped by its view id name.
        driver.back().tap("btn_search")
        assertEquals(CoreSearchActivity::class.java, driver.top?.javaClass)
    }

    @Test
    fun aClientWhoseConfigShowsItsLogoHasItAboveTheMenu() {
        driver.startBackend()
        // the client's config (its build's client_core_config.json) with show_client_logo_in_menu on
        val general = (driver.app as ApplicationController).spencerConfig.app.general
        // The flag is set through reflection on the config object already loaded, before launch,
        // so home reads it at sign-in.
        SpencerConfig.AppConfig.General::class.java.getDeclaredField("showClientLogoInMenu").apply { isAccessible = true }.setBoolean(general, true)
        driver.launch().signIn()

        assertNotNull((driver.find("img_logo") as ImageView).drawable)
    }

    @Test
    fun aHomeScreenThatIsGoneNoLongerRebuildsItsMenuOnALanguageChange() {
        driver.startBackend()
        driver.launch().signIn()
        val home = driver.top as NativeDashboardActivity
        // home is finished and then settled until it is destroyed; its menu is then emptied, so
        // any rebuild would show up as children.
        home.finish()
        driver.settle()
        assertTrue(home.isDestroyed)
        val menu = home.findViewById<ViewGroup>(R.id.lin_menuitems).apply { removeAllViews() }

        // the language changes as the language picker reports it
        GlobalContext.get().koin.get<LifeCycleManager>().fireOnLanguageChanged("nl")
        driver.settle()
        // Still empty: the destroyed screen added no menu items on the language change.
        assertEquals(0, menu.childCount)
    }

    @Test
    fun hidingTheFeedWithTheButtonMovesTheQuickActionsUp() {
        driver.startBackend()
        driver.launch().signIn()
        // fab_actions is the button that hides the feed.
        driver.tap("fab_actions")

        assertEquals(BottomSheetBehavior.STATE_HIDDEN, (driver.top as NativeDashboardActivity).feedBehavior.state)
        // A negative translationY means the quick actions have moved up.
        assertTrue(driver.find("lin_actions_menuitems").translationY < 0)
    }
}
