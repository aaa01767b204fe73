/*
 * Runs the company news jobs from the home menu and checks each one against the backend's JSON
 * state. The jobs are the overview's feed and topic tabs, an article's bookmark toggle, the
 * bookmarks list, and a topic subscription switch in settings. Every test starts its own backend
 * and signs in. ids() reads the user's bookmark or subscription ids straight from that state, so
 * the assertions check what the app sent and not only what it shows.
 */
package co.galvania.android.news

import android.view.View
import co.galvania.android.core.componentsv2.formcell.switcher.FormCellSwitchView
import co.galvania.android.news.bookmarks.BookmarksActivity
import co.galvania.android.news.detail.NewsDetailActivity
import co.galvania.android.news.news.overview.NewsOverviewActivity
import co.selrania.android.spencer.core.R
import host.Driver
import host.HostRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith

/** The company news jobs as a signed-in user runs them from the home menu, against the backend stand-in. */
@RunWith(HostRunner::class)
class NewsJobsTest {

    private val driver = Driver()

    @After
    fun tearDown() = driver.close()

    private fun signInAndOpenNews() {
        driver.startBackend()
        driver.launch().signIn()
        driver.tap("Company news")
        assertEquals(NewsOverviewActivity::class.java, driver.top?.javaClass)
    }

    /**
     * kind names an object under news whose members are keyed by user id. The user must have an
     * entry there, or reading the array fails the test.
     */
    private fun ids(kind: String) =
        driver.backend.state.getAsJsonObject("news").getAsJsonObject(kind).getAsJsonArray(USER).map { it.asInt }

    @Test
    fun overviewShowsMyFeedAndTopicTabsWithTheFeedsArticles() {
        signInAndOpenNews()
        val texts = driver.texts()
        assertTrue(texts.toString(), listOf("My feed", "Headquarters", "Events").all { it in texts })
        // the feed holds the articles of the default and the subscribed topics, newest first
        assertEquals(TITLES, texts.filter { it in TITLES }.take(3))
        // a topic's tab holds its own articles (Headquarters: the canteen, which no other topic has)
        driver.tap("Headquarters")
        // The topic tab's articles load after the tap. The wait, up to 15 s, ends once the canteen
        // title appears twice. The assertion then reports the screen's texts if that never
        // happened.
        driver.waitUntil(15000) { driver.texts().count { it == TITLES[0] } >= 2 }
        assertEquals(driver.texts().toString(), 2, driver.texts().count { it == TITLES[0] })
    }

    @Test
    fun articleDetailShowsTheArticleAndTogglesItsBookmarkOnTheBackend() {
        signInAndOpenNews()
        driver.tap("New canteen opens on Monday")
        assertEquals(NewsDetailActivity::class.java, driver.top?.javaClass)
        assertTrue(driver.screen(), "New canteen opens on Monday" in driver.texts() && "Marta Ruiz" in driver.texts())

        driver.tap("btn_bookmark")
        // Each tap is checked against the backend right after it returns, so the test relies on
        // the bookmark request having landed by then.
        assertTrue(11 in ids("bookmarks"))
        driver.tap("btn_bookmark")
        assertFalse(11 in ids("bookmarks"))
    }

    @Test
    fun bookmarksListTheUsersBookmarkedArticles() {
        signInAndOpenNews()
        driver.tap("btn_bookmarks")
        assertEquals(BookmarksActivity::class.java, driver.top?.javaClass)
        assertTrue(driver.texts().toString(), "Charity run results" in driver.texts())
    }

    @Test
    fun topicSwitchInTheNewsSettingsUnsubscribesAndSubscribesAgain() {
        driver.startBackend()
        driver.launch().signIn()
        driver.tap("Profile").tap("Settings").tap("News")
        // a finger on the Events row's switch
        val row = generateSequence(driver.find("Events")) { it.parent as? View }.first { it is FormCellSwitchView }
        fun tapSwitch() {
            var view: View? = row.findViewById(R.id.switcher)
            // The switcher itself may not accept clicks, so the click goes to its nearest
            // clickable ancestor. The !! fails the test if there is none.
            while (view != null && !view.isClickable) view = view.parent as? View
            view!!.performClick()
            // Settling lets the subscription request reach the backend before ids() reads the
            // state.
            driver.settle()
        }
        tapSwitch()
        assertFalse(driver.screen(), 2 in ids("subscriptions"))
        tapSwitch()
        assertTrue(driver.screen(), 2 in ids("subscriptions"))
    }

    private companion object {
        const val USER = "3f6c2a9e-8d41-4b7a-9c15-2e7d8a1b4f60"
        /**
         * These are the titles in the order the overview test expects them among the screen's
         * texts.
         */
        val TITLES = listOf("New canteen opens on Monday", "Winter party tickets", "Charity run results")
    }
}
