/*
 * Shows the loading, error and message states of a bookmarked news detail screen by observing a
 * view state held in a view model shared with the host activity. Each state changes three views in
 * one layout: a loader, an error view with a retry action, and an empty view with a title and
 * subtitle. Every handled branch hides the views that don't belong to it and then shows its own.
 * Unmatched states change nothing. Analytics reads the topic id and name from the fragment
 * arguments.
 */
package co.galvania.android.news.bookmarks.details

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.animation.SpencerLoaderView
import co.galvania.android.core.app.AnalyticsTrackerType
import co.galvania.android.core.app.CoreFragment
import co.galvania.android.core.app.DetailTracker
import co.galvania.android.core.error.view.ErrorView
import co.galvania.android.news.bookmarks.Error
import co.galvania.android.news.bookmarks.Loading
import co.galvania.android.news.bookmarks.NewsForbidden
import co.galvania.android.news.bookmarks.NewsNotAvailableForSpecificLanguage
import co.galvania.android.news.bookmarks.NewsNotFound

import com.obravia.android.spencer.core.view.EmptyView
import com.obravia.android.spencer.news.R

class BookmarkedNewsDetailsErrorFragment : CoreFragment(R.layout.bookmarked_news_details_error_fragment) {

    /**
     * The view model is scoped to requireActivity(), so this fragment and others in the same
     * activity share one instance. The lazy lookup first runs in onViewCreated, when the fragment
     * is attached.
     */
    private val viewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(BookmarkedNewsDetailsViewModel::class.java)
    }

    override val analyticsTrackerTrackerType: AnalyticsTrackerType
        get() {
            // If the arguments or either key is missing, the value falls back to an empty string,
            // so a tracker is always built. The third tracker field is always empty here.
            val newsItemID = arguments?.getString("KEY_TOPIC_ID") ?: ""
            val newsItemTitle = arguments?.getString("KEY_TOPIC_NAME") ?: ""
            return DetailTracker(newsItemID, newsItemTitle, "")
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        init()
    }

    private fun init() {
        initStates()
    }

    private fun initStates() {
        // Each emission runs exactly one branch. Every branch changes views through requireView(),
        // so it needs a live view hierarchy.
        viewModel.bookmarkedNewsDetailsViewState.observe(this, Observer {
            when (it) {
                is Loading -> {
                    hideError()
                    hideMessage()
                    showLoading()
                }
                is Error -> {
                    hideLoading()
                    hideMessage()
                    showError(it.retry, it.throwable)
                }
                is NewsForbidden -> {
                    // The three message states all hide the loader and the error view. They differ
                    // only in the key they pass to showMessage.
                    hideLoading(); hideError()
                    showMessage(ACCESS_FORBIDDEN_MSG)
                }
                is NewsNotFound -> {
                    hideLoading(); hideError()
                    showMessage(NOT_FOUND_MSG)
                }
                is NewsNotAvailableForSpecificLanguage -> {
                    hideLoading(); hideError()
                    showMessage(LANGUAGE_ERROR_MSG)
                }
                else -> {}
            }
        })
    }

    override val moduleAnalyticsName: String
        get() = "company_news"

    override fun getScreenName(): String = SCREEN_NAME


    /**
     * show the message that matches the given message key
     */
    private fun showMessage(message: String) {
        // The key is matched against the companion constants. An unknown key matches no branch and
        // leaves the empty view as it was.
        when (message) {
            ACCESS_FORBIDDEN_MSG -> showForbiddenAccess()
            NOT_FOUND_MSG -> showNotFound()
            LANGUAGE_ERROR_MSG -> showNotAvailableForSpecificLanguage()
        }
    }

    /**
     * Hide the message if any.
     */
    private fun hideMessage() {
        // All three messages use this single EmptyView, so hiding it clears whichever message was
        // shown.
        requireView().findViewById<EmptyView>(R.id.bookmarkedNewsDetailsErrorEmptyView)
            .run {
                visibility = View.GONE
            }
    }

    /**
     * Display the message on the screen when the news item is not available for the specific language
     */
    private fun showNotAvailableForSpecificLanguage() {
        requireView().findViewById<EmptyView>(R.id.bookmarkedNewsDetailsErrorEmptyView)
            .run {
                updateTitle(getString(R.string.module_companynews_detail_error_language_title))
                updateSubtitle(getString(R.string.module_companynews_detail_error_language_body))
                visibility = View.VISIBLE
            }

    }

    /**
     * Display the message on the screen when the user has no permission to access the news item
     */
    private fun showForbiddenAccess() {
        requireView().findViewById<EmptyView>(R.id.bookmarkedNewsDetailsErrorEmptyView)
            .run {
                updateTitle(getString(R.string.module_companynews_detail_error_permission_title))
                updateSubtitle(getString(R.string.module_companynews_detail_error_permission_body))
                visibility = View.VISIBLE
            }

    }

    /**
     * Display the message when the [NewsNotFound] state is received
     */
    private fun showNotFound() {
        requireView().findViewById<EmptyView>(R.id.bookmarkedNewsDetailsErrorEmptyView)
            .run {
                // The not-found message uses the core module's general strings. The language and
                // permission messages use company news strings.
                updateTitle(getString(R.string.core_general_alert_error_title_not_found))
                updateSubtitle(getString(R.string.core_general_alert_error_body_not_found))
                visibility = View.VISIBLE
            }
    }

    private fun showLoading() {
        requireView().findViewById<SpencerLoaderView>(R.id.bookmarkedNewsDetailsErrorLoadingView).apply {
            visibility = View.VISIBLE
        }
    }

    private fun hideLoading() {
        requireView().findViewById<SpencerLoaderView>(R.id.bookmarkedNewsDetailsErrorLoadingView).apply {
            visibility = View.GONE
        }
    }

    private fun showError(retry: () -> Unit, throwable: Throwable) {
        // The throwable is logged through the shared logging service before it is shown, so every
        // Error state is logged once per emission, whether or not the user retries.
        ServiceProvider[LoggingService::class.java].log(this@BookmarkedNewsDetailsErrorFragment, throwable)

        requireView().findViewById<ErrorView>(R.id.bookmarkedNewsDetailsErrorErrorView).apply {
            // ErrorView.showError gets the view itself, the throwable, a click listener that calls
            // the retry lambda carried by the Error state, and the retry label resource.
            showError(
                this,
                throwable,
                View.OnClickListener {
                    retry()
                },
                R.string.core_general_retry
            )
        }
    }

    private fun hideError() {
        requireView().findViewById<ErrorView>(R.id.bookmarkedNewsDetailsErrorErrorView).apply {
            visibility = View.GONE
        }
    }

    companion object {

        /**
         * These keys exist only to route showMessage. All that matters is that the three strings
         * differ from each other.
         */
        private const val NOT_FOUND_MSG = "NOT_FOUND_MSG"
        private const val LANGUAGE_ERROR_MSG = "LANGUAGE_ERROR_MSG"
        private const val ACCESS_FORBIDDEN_MSG = "ACCESS_FORBIDDEN_MSG"

        /**
         * This value is returned by getScreenName and is separate from the module name
         * "company_news" in moduleAnalyticsName.
         */
        private const val SCREEN_NAME = "screen_module_bookmarked_news_detail_error"
    }

}
