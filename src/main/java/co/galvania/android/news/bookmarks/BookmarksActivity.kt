/*
 * Hosts the bookmarks screen and turns each state emitted by BookmarksViewModel into a UI action.
 * The overview state puts a fresh overview fragment in the container. A news item opens either a
 * web route or a company-news detail route. Error states open the bookmarked-news details
 * activity. A flag set in onCreate makes the first value after recreation skip every navigation,
 * so a replayed state does not open a screen twice. The search button opens the search screen
 * built by the injected provider.
 */
package co.galvania.android.news.bookmarks

import android.net.Uri
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import co.selrania.android.kotlin.onClick
import co.galvania.android.core.analytic.SpencerNewsAnalytics
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.app.GenericAnalyticsEntryPoint
import co.galvania.android.news.bookmarks.details.BookmarkedNewsDetailsActivity
import co.galvania.android.news.bookmarks.overview.BookmarksOverviewFragment
import co.galvania.android.news.model.BookmarkedNewsItem
import co.galvania.android.news.model.NewsItem
import co.galvania.android.news.search.NewsSearchProvider
import com.obravia.android.spencer.core.navigation.RouteManager
import com.obravia.android.spencer.core.navigation.SpencerUriBuilder
import com.obravia.android.spencer.news.R
import org.koin.android.ext.android.inject

class BookmarksActivity : CoreActivity() {

    /* ***********************************************************************************************
     * Dependencies
     */

    private val newsSearchProvider: NewsSearchProvider by inject()
    private val spencerNewsAnalytics by inject<SpencerNewsAnalytics>()
    val routeManager: RouteManager by inject()
    val spencerUriBuilder: SpencerUriBuilder by inject()

    /**
     * Obtained lazily from the activity's ViewModel store, so the same instance and its last
     * emitted state outlive a recreation.
     */
    private val viewModel: BookmarksViewModel by lazy {
        ViewModelProviders.of(this).get(BookmarksViewModel::class.java)
    }

    // True while the first value after a recreation is still pending; that value was already handled.
    private var awaitingRestoredState = false

    /* ***********************************************************************************************
     * Lifecycle callbacks
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bookmarked_news_activity)

        spencerNewsAnalytics.trackScreenBookmarks()
        // Set before init() registers the observer, so the first delivered value already sees it;
        // a non-null bundle means the activity is being recreated.
        awaitingRestoredState = savedInstanceState != null
        init()
    }

    /* ***********************************************************************************************
     * Initialization
     */

    private fun init() {
        initViewState()
        initSearch()
    }

    private fun initViewState() {
        // The observer receives the latest stored value once it becomes active, which after
        // recreation replays the state that was already acted on.
        viewModel.bookmarksViewState.observe(
            this,
            Observer {
                // Read then cleared, so only the first emission is treated as replayed. After
                // rotating while NewsDetails is current, that value launches nothing; the next
                // NewsDetails value navigates normally.
                val restored = awaitingRestoredState
                awaitingRestoredState = false
                it?.let {
                    // Overview is still handled when restored, so the container gets a new
                    // overview fragment even on a replay.
                    when (it) {
                        is Overview -> showOverview()
                        is NewsDetails -> if (!restored) showNewsDetail(it.value)
                        is NewsNotAvailableForSpecificLanguage -> if (!restored) showNewsDetailError(it.value)
                        is NewsForbidden -> if (!restored) showNewsDetailError(it.value)
                        is NewsNotFound -> if (!restored) showNewsDetailError(it.value)
                        else -> {}
                    }
                }
            })
    }

    /**
     * Used for all three error states; only the item's link and title are passed on.
     */
    private fun showNewsDetailError(bookmarkedNewsItem: BookmarkedNewsItem) {
        startActivity(
            BookmarkedNewsDetailsActivity.createWithBookmarkedNews(
                this,
                bookmarkedNewsItem.selfLink,
                bookmarkedNewsItem.title
            )
        )
    }

    private fun showNewsDetail(newsItem: NewsItem) {
        // Public items go to the website route with the remote URL encoded as a parameter; all
        // others go to the item detail route by id.
        if (newsItem.isPublic) {
            routeManager.navigate(
                this, spencerUriBuilder.clear()
                    .setPath("core/website")
                    .setParam("url", Uri.encode(newsItem.remoteUrl))
                    .build()
            )
        } else {
            // The builder is a shared injected instance, so clear() drops any path and parameters
            // left from an earlier use.
            spencerUriBuilder
                .clear()
                .setPath("module_companynews/item_detail")
                .setParam("news_item_id", newsItem.id.toString())
                .setParam("is_public", newsItem.isPublic.toString())

            // Set on the builder before build() is called on the next line.
            spencerUriBuilder.specifyActivityEntryPoint(GenericAnalyticsEntryPoint.OVERVIEW)

            routeManager.navigate(this, spencerUriBuilder.build())
        }
    }


    /* ***********************************************************************************************
     * Handling views
     */

    private fun showOverview() {
        displayFragment(FRAG_OVERVIEW_TAG)
    }

    /**
     * replace discards whatever fragment the container held, and the tag is attached so the
     * fragment can be found again.
     */
    private fun displayFragment(tag: String) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        val container = findViewById<FrameLayout>(R.id.bookmarkedNewsContainer)

        fragmentTransaction.replace(container.id, getFragmentInstance(tag), tag).commit()
    }

    /**
     * Only the overview tag is known; any other tag throws.
     */
    private fun getFragmentInstance(tag: String): Fragment = when (tag) {
        FRAG_OVERVIEW_TAG -> BookmarksOverviewFragment()
        else -> throw IllegalArgumentException("Invalid fragment's tag")
    }

    private fun initSearch() {
        findViewById<ImageButton>(R.id.bookmarkedNewsBtnSearch).onClick {
            // The click starts the intent returned by the search provider for this activity.
            startActivity(newsSearchProvider.createSearchDetailIntent(this, ""))
        }
    }

    /**
     * Returns false; this screen sends its own screen event from onCreate.
     */
    override val useDefaultTracker: Boolean
        get() = false

    /* ***********************************************************************************************
    * Analytics
    */

    override fun getScreenName(): String = SCREEN_NAME

    /* ***********************************************************************************************
    * Companion
    */

    companion object {

        /**
         * Returned by getScreenName.
         */
        private const val SCREEN_NAME = "screen_module_bookmarks"

        /**
         * Used both to choose the fragment to create and as the transaction tag.
         */
        private const val FRAG_OVERVIEW_TAG = "OVERVIEW"

        private const val REQUEST_ID_NEWS_DETAIL = 2501
    }
}
