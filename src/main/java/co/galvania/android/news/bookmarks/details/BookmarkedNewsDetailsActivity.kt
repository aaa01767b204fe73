/*
 * Shows the detail screen for one bookmarked publication, driven by a ViewModel that is given the
 * publication link from the launch intent. The ViewModel's view-state LiveData swaps an error
 * fragment into the container for forbidden, language-unavailable or not-found results. Its
 * bookmark-state LiveData switches the bookmark icon. A flag set by the button click and cleared
 * after each bookmark emission limits analytics to the state change that follows a click. The
 * companion factory builds the launch intent with both extras read here.
 */
package co.galvania.android.news.bookmarks.details

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageButton

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import co.galvania.android.core.analytic.SpencerNewsAnalytics
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.news.bookmarks.Bookmarked
import co.galvania.android.news.bookmarks.NewsForbidden
import co.galvania.android.news.bookmarks.NewsNotAvailableForSpecificLanguage
import co.galvania.android.news.bookmarks.NewsNotFound
import co.galvania.android.news.bookmarks.Unbookmarked

import com.obravia.android.spencer.news.R

import org.koin.android.ext.android.inject

class BookmarkedNewsDetailsActivity : CoreActivity() {

    private val spencerNewsAnalytics: SpencerNewsAnalytics by inject()

    /**
     * Starts false, so the value LiveData replays when observing begins is never tracked.
     */
    private var trackNextBookmarkState = false

    /**
     * First accessed in initViewState. ViewModelProviders hands back the retained instance after
     * recreation, so this block sets the URL again on it for each new activity instance. Nothing
     * is set when the link extra is absent.
     */
    private val viewModel: BookmarkedNewsDetailsViewModel by lazy {
        ViewModelProviders.of(this).get(BookmarkedNewsDetailsViewModel::class.java).apply {
            intent.getStringExtra(KEY_BOOKMARKED_NEWS_LINK)?.let { publicationUrl ->
                setCurrentBookmarkPublicationUrl(publicationUrl)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bookmarked_news_details_activity)
        // Runs after setContentView because the listeners and state handlers look up views in the
        // inflated layout.
        init()
    }

    private fun init() {
        initViewState()
        initListeners()
    }

    private fun initViewState() {
        // Any other view state falls into the empty else branch and leaves the container as it is.
        viewModel.bookmarkedNewsDetailsViewState.observe(this,
            Observer { bookmarkedNewsDetailsViewState ->
                bookmarkedNewsDetailsViewState?.let { bookmarkNewsViewState ->
                    when (bookmarkNewsViewState) {
                        is NewsForbidden -> showAccessForbidden()
                        is NewsNotAvailableForSpecificLanguage -> showNotAvailableForSpecificLanguage()
                        is NewsNotFound -> showNotFound()
                        else -> {}
                    }
                }
            })
        viewModel.bookmarkState.observe(this,
            Observer { bookmarkState ->
                bookmarkState?.let {
                    when (it) {
                        is Bookmarked -> setBookmarked()
                        is Unbookmarked -> setUnbookmarked()
                    }
                    // Cleared after either icon update, so a second emission without a new click
                    // is not tracked. Null emissions skip this and keep the flag set.
                    trackNextBookmarkState = false
                }
            })
    }

    private fun initListeners() {
        // The click tells the ViewModel and marks the next state for tracking. The icon changes
        // only when bookmarkState emits.
        findViewById<ImageButton>(R.id.bookmarkedNewsDetailsBtnBookmarks).setOnClickListener {
            trackNextBookmarkState = true
            viewModel.onBookmarkNewsButtonClicked()
        }
    }


    /**
     * Runs on every Bookmarked emission, including the value LiveData delivers when observing
     * starts. Tracking fires only for the emission that follows a button click.
     */
    private fun setBookmarked() {
        // Missing extras are sent as empty strings rather than null.
        if (trackNextBookmarkState) spencerNewsAnalytics.trackBookmark(true,
            intent.getStringExtra(KEY_BOOKMARKED_NEWS_LINK) ?: "",
            intent.getStringExtra(KEY_BOOKMARKED_NEWS_NAME) ?: "")
        findViewById<ImageButton>(R.id.bookmarkedNewsDetailsBtnBookmarks).setImageDrawable(getDrawable(
                R.drawable.ico_bookmark_solid))
    }

    private fun setUnbookmarked() {
       // Mirrors setBookmarked with false, so an unbookmark after a click is tracked the same way.
       if (trackNextBookmarkState) spencerNewsAnalytics.trackBookmark(false,
            intent.getStringExtra(KEY_BOOKMARKED_NEWS_LINK) ?: "",
           intent.getStringExtra(KEY_BOOKMARKED_NEWS_NAME) ?: "")
        findViewById<ImageButton>(R.id.bookmarkedNewsDetailsBtnBookmarks).setImageDrawable(getDrawable(
                R.drawable.ico_bookmark))
    }

    /**
     * All three error states pass the same tag, so each shows the same error fragment.
     */
    private fun showAccessForbidden() {
        displayFragment(FRAG_MESSAGE_ERROR_TAG)
    }

    private fun showNotAvailableForSpecificLanguage() {
        displayFragment(FRAG_MESSAGE_ERROR_TAG)
    }

    private fun showNotFound() {
        displayFragment(FRAG_MESSAGE_ERROR_TAG)
    }

    private fun displayFragment(tag: String) {
        // Each call replaces whatever fragment the container holds with a new instance. commit
        // schedules the change rather than running it at once.
        supportFragmentManager.beginTransaction()
                .replace(findViewById<FrameLayout>(R.id.bookmarkedNewsDetailsContainer).id,
                        getFragmentInstance(tag),
                        tag)
                .commit()
    }

    /**
     * Only FRAG_MESSAGE_ERROR_TAG is accepted. Any other tag throws IllegalArgumentException.
     */
    private fun getFragmentInstance(tag: String): Fragment =
            when (tag) {
                FRAG_MESSAGE_ERROR_TAG -> BookmarkedNewsDetailsErrorFragment().apply {
                    // A freshly built fragment has no arguments yet, so a new Bundle is created
                    // before the puts below.
                    arguments = arguments ?: Bundle()
                    // The topic id receives the publication link and the topic name receives the
                    // item name. Either is null if the extra was not supplied.
                    arguments?.putString("KEY_TOPIC_ID", intent.getStringExtra(KEY_BOOKMARKED_NEWS_LINK))
                    arguments?.putString("KEY_TOPIC_NAME", intent.getStringExtra(KEY_BOOKMARKED_NEWS_NAME))
                    arguments?.putString("details", "overview")
                }
                else -> throw IllegalArgumentException("Invalid fragment's tag")
            }

    companion object {
        private const val SCREEN_NAME = "screen_module_bookmarks_detail"
        private const val KEY_BOOKMARKED_NEWS_LINK = "KEY_BOOKMARKED_NEWS_LINK"
        private const val KEY_BOOKMARKED_NEWS_NAME = "KEY_BOOKMARKED_NEWS_NAME"
        private const val FRAG_MESSAGE_ERROR_TAG = "MESSAGE_ERROR"

        /**
         * The only place these extra keys are written. The keys are private, so callers must use
         * this to supply the link and name.
         */
        fun createWithBookmarkedNews(context: Context, publicationLink: String, bookmarkItemName: String) =
                Intent(context, BookmarkedNewsDetailsActivity::class.java).apply {
                    putExtra(KEY_BOOKMARKED_NEWS_LINK, publicationLink)
                    putExtra(KEY_BOOKMARKED_NEWS_NAME, bookmarkItemName)
                }
    }

    override fun getScreenName(): String {
        return SCREEN_NAME
    }

    /**
     * Returns false to CoreActivity, paired with getScreenName above.
     */
    override val useDefaultTracker: Boolean get() {
        return false
    }
}
