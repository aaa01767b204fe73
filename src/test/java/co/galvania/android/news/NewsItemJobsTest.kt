package co.galvania.android.news

import android.net.Uri
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.galvania.android.core.search.SearchDetailActivity
import co.galvania.android.news.bookmarks.details.BookmarkedNewsDetailsActivity
import co.galvania.android.news.detail.NewsDetailActivity
import co.galvania.android.news.news.overview.NewsOverviewActivity
import host.Driver
import host.HostRunner
import org.joda.time.DateTimeUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.time.Duration

/** An article's reactions, attachments and related articles, a bookmark that no longer opens, news search and the home feed's news cards. */
@RunWith(HostRunner::class)
class NewsItemJobsTest {

    private val driver = Driver()

    @After
    fun tearDown() {
        DateTimeUtils.setCurrentMillisSystem()
        driver.close()
    }

    private fun signInAndOpenNews() {
        driver.startBackend()
        driver.launch().signIn()
        driver.tap("Company news")
        assertEquals(NewsOverviewActivity::class.java, driver.top?.javaClass)
    }

    /** Lets the app's calls on the network land (up to half a minute on a loaded machine) until the check holds. */
    private fun until(check: () -> Boolean): Boolean = driver.waitUntil(30000, check).let { check() }

    /** The user's reactions on the card feed service, by kind. */
    private fun ownReactions() = driver.backend.state.getAsJsonObject("getstream").getAsJsonArray("reactions")
        .map { it.asJsonObject }.filter { it.get("user_id").asString == USER.replace("-", "_") }.map { it.get("kind").asString }

    @Test
    fun reactionOnAnArticleGoesToTheFeedServiceAndAnotherReplacesIt() {
        signInAndOpenNews()
        driver.tap("New canteen opens on Monday")
        assertEquals(NewsDetailActivity::class.java, driver.top?.javaClass)
        // two colleagues reacted before (the feed service's reactions come after the article, slowly on a loaded machine)
        assertEquals("2", (driver.find("txt_action_right", 60000) as TextView).text.toString())

        // a finger on the reaction button opens the picker
        driver.press("txt_action_left").tap("Love")
        assertTrue(ownReactions().toString(), until { ownReactions() == listOf("love") })
        assertEquals("3", (driver.find("txt_action_right") as TextView).text.toString())
        assertEquals("Love", (driver.find("txt_action_left") as TextView).text.toString())

        // another reaction takes the first one's place
        driver.press("txt_action_left").tap("Celebrate")
        assertTrue(ownReactions().toString(), until { ownReactions() == listOf("celebrate") })
        assertEquals("3", (driver.find("txt_action_right") as TextView).text.toString())
    }

    @Test
    fun attachmentLinkInAnArticleOpensTheDownloadedFile() {
        signInAndOpenNews()
        driver.tap("New canteen opens on Monday")
        driver.followLink("assistant://module_companynews/item_detail/attachment?attachmentId=menu")
        // the download is handed to the app that views it, as a file of this app's
        val opened = driver.outside.lastOrNull().orEmpty()
        assertTrue(opened, opened.startsWith("android.intent.action.VIEW content://") && opened.endsWith(".pdf"))
        val file = driver.app.cacheDir.listFiles()!!.single { it.name == opened.substringAfterLast('/') }
        assertEquals("%PDF-1.4 Monday: soup, pasta, salad", file.readText())
    }

    @Test
    fun attachmentRowOfAnArticleOpensItsFile() {
        signInAndOpenNews()
        driver.tap("New canteen opens on Monday")
        assertTrue(driver.itemTexts("Canteen menu").toString(), driver.itemTexts("Canteen menu").any { it.startsWith("PDF - ") })
        driver.tap("Canteen menu")
        val opened = driver.outside.lastOrNull().orEmpty()
        assertTrue(opened, opened.startsWith("android.intent.action.VIEW content://"))
        assertEquals("%PDF-1.4 Monday: soup, pasta, salad", driver.app.contentResolver.openInputStream(Uri.parse(opened.substringAfter(" ")))!!.reader().readText())
    }

    @Test
    fun relatedArticleOfAnArticleOpensIt() {
        signInAndOpenNews()
        driver.tap("New canteen opens on Monday")
        driver.scrollTo("Related articles").scrollTo("Charity run results").tap("Charity run results")
        assertEquals(NewsDetailActivity::class.java, driver.top?.javaClass)
        assertEquals(13, driver.top?.intent?.getIntExtra(NewsDetailActivity.KEY_NEWS_ID, 0))
    }

    @Test
    fun bookmarkOfAnArticleTheUserMayNoLongerReadTellsWhyAndIsRemovedAndAddedAgain() {
        signInAndOpenNews()
        fun bookmarked() = driver.backend.state.getAsJsonObject("news").getAsJsonObject("bookmarks").getAsJsonArray(USER).map { it.asInt }
        driver.tap("btn_bookmarks").tap("Board minutes")
        assertEquals(BookmarkedNewsDetailsActivity::class.java, driver.top?.javaClass)
        driver.find("No access")
        assertTrue(driver.screen(), "You do not have permission to read this article." in driver.texts())

        driver.tap("bookmarkedNewsDetailsBtnBookmarks")
        assertFalse(14 in bookmarked())
        driver.tap("bookmarkedNewsDetailsBtnBookmarks")
        assertTrue(14 in bookmarked())
    }

    @Test
    fun newsSearchFindsAnArticleAndOpensIt() {
        signInAndOpenNews()
        driver.tap("btn_search")
        assertEquals(SearchDetailActivity::class.java, driver.top?.javaClass)
        driver.type("txt_search", "canteen").advance(Duration.ofSeconds(1))
        driver.tap("New canteen opens on Monday")
        assertEquals(NewsDetailActivity::class.java, driver.top?.javaClass)
        assertTrue(driver.screen(), "Marta Ruiz" in driver.texts())
    }

    @Test
    fun homeFeedShowsNewsAndSocialDigestCardsAndFetchesDigestsAtMostEveryThreeDays() {
        driver.startBackend()
        driver.launch().signIn()
        // the feed's cards, newest first, as the user scrolls through them
        // (the first sync after sign-in fetches every module's data: give it time)
        driver.awaitCard("Latest on Instagram").find("Latest on Instagram")
        val feed = driver.find("lst_feed") as RecyclerView
        val cards = (0 until feed.adapter!!.itemCount).flatMap { feed.scrollToPosition(it); driver.settle().texts() }
        assertTrue(cards.toString(), cards.containsAll(listOf("Latest on Instagram", "New canteen opens on Monday", "Winter party tickets")))
        fun digestLists() = driver.backend.requests.count { it.first.substringBefore('?') == "GET /api/news/social-digests" }
        assertEquals(1, digestLists())

        // home syncs again each time it comes back; digests wait for three days to pass
        driver.scrollTo("Company news").tap("Company news").back()
        assertEquals(1, digestLists())
        DateTimeUtils.setCurrentMillisOffset(Duration.ofDays(3).toMillis())
        driver.scrollTo("Company news").tap("Company news").back()
        assertTrue(until { digestLists() == 2 })
    }

    private companion object {
        const val USER = "3f6c2a9e-8d41-4b7a-9c15-2e7d8a1b4f60"
    }
}
