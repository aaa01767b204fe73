/*
 * Shows the user's bookmarked news articles in a paged list, fed by a view state stream from a
 * view model shared with the host activity. Once the view exists, it observes that stream. For
 * each state it hides the views that don't apply and shows the one that fits: a loader, the list,
 * an empty view or an error view with retry. A first page builds a fresh adapter, and later pages
 * are appended to it. Item taps and page requests go back to the view model.
 */
package co.galvania.android.news.bookmarks.overview

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.animation.SpencerLoaderView
import co.galvania.android.core.app.CoreFragment
import co.galvania.android.core.data.collection.PaginatedRecycleViewAdapter
import co.galvania.android.core.error.view.ErrorView
import co.galvania.android.news.bookmarks.BookmarksViewModel
import co.galvania.android.news.component.CompanyNewsArticleModel
import com.obravia.android.spencer.core.view.EmptyView
import com.obravia.android.spencer.news.R

class BookmarksOverviewFragment : CoreFragment(R.layout.bookmarked_news_overview_fragment) {

    companion object {
        private const val SCREEN_NAME = "screen_module_bookmarks_overview"
    }

    /**
     * Scoped to the activity rather than the fragment, so every fragment of the same activity gets
     * the same instance, and its state outlives this fragment's view.
     */
    internal val viewModel: BookmarksViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(BookmarksViewModel::class.java)
    }

    override fun getScreenName(): String {
        return SCREEN_NAME
    }

    override val useDefaultTracker: Boolean get() {
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    private fun init() {
        syncBookmarkedNews()
    }

    private fun initRecyclerView(companyNews: List<CompanyNewsArticleModel>) {
        // Sets the layout manager, animator and a new adapter on every call, so each Loaded state
        // rebuilds the list from the given items and drops any pages appended before.
        requireView().findViewById<RecyclerView>(R.id.bookmarksOverviewList).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            itemAnimator = DefaultItemAnimator()
            adapter = getBookmarkedNewsAdapter(companyNews)
        }
    }

    private fun addItemsToRecycleView(companyNews: List<CompanyNewsArticleModel>) {
        // Appends to whatever adapter the last Loaded state installed. If the list holds no
        // adapter of this type, the page is dropped without notice.
        val adapter = requireView().findViewById<RecyclerView>(R.id.bookmarksOverviewList)?.adapter
                as? PaginatedRecycleViewAdapter<CompanyNewsArticleModel>

        adapter?.addItems(companyNews)
    }

    private fun getBookmarkedNewsAdapter(companyNews: List<CompanyNewsArticleModel>) : PaginatedRecycleViewAdapter<CompanyNewsArticleModel> {
        // toMutableList gives the adapter its own copy, so appended pages don't change the list
        // held by the Loaded state.
        val adapter =
            PaginatedRecycleViewAdapter(
                requireContext(),
                R.layout.list_cell_company_news_article,
                companyNews.toMutableList(),
                {
                    // Handed to the adapter as its way to ask for more items; this fragment only
                    // appends pages it later receives as LoadedNextPage states.
                    viewModel.loadNextPage()
                })
        // getOrNull skips positions outside the current collection, and a null collection forwards
        // nothing, so only existing items reach the view model.
        adapter.setItemClickListener { _, position ->
            adapter.collection?.getOrNull(position)?.let {
                viewModel.onBookmarkedNewsClicked(it)
            }
        }
        return adapter
    }

    private fun syncBookmarkedNews() {
        // Observing with viewLifecycleOwner ties the subscription to the view, so this must run
        // only after the view is created, as it does from onViewCreated.
        viewModel.bookmarkedNews.observe(viewLifecycleOwner, Observer { viewState ->
            when (viewState) {
                is Loading -> {
                    hideError()
                    hideEmpty()
                    hideBookmarkedNews()
                    showLoading()
                }
                is Loaded -> {
                    hideLoading()
                    hideEmpty()
                    hideError()
                    showBookmarkedNews(viewState.value)
                }
                is LoadedNextPage -> {
                    // The list's visibility is left unchanged here; it stays visible only because
                    // an earlier Loaded state showed it.
                    hideLoading()
                    hideEmpty()
                    hideError()
                    addItemsToRecycleView(viewState.value)
                }
                is Empty -> {
                    hideLoading()
                    hideBookmarkedNews()
                    hideError()
                    showEmpty()
                }
                is Error -> {
                    hideLoading()
                    hideEmpty()
                    hideBookmarkedNews()
                    showError(viewState.retry, viewState.value)
                }
            }
        })
    }

    private fun showBookmarkedNews(bookmarkedNews: List<CompanyNewsArticleModel>) {
        initRecyclerView(bookmarkedNews)
        requireView().findViewById<RecyclerView>(R.id.bookmarksOverviewList).visibility = View.VISIBLE
    }

    private fun hideBookmarkedNews() {
        requireView().findViewById<RecyclerView>(R.id.bookmarksOverviewList).visibility = View.GONE
    }

    private fun showLoading() {
        requireView().findViewById<SpencerLoaderView>(R.id.bookmarksOverviewLoadingView).visibility = View.VISIBLE
    }

    private fun hideLoading() {
        requireView().findViewById<SpencerLoaderView>(R.id.bookmarksOverviewLoadingView).visibility = View.GONE
    }

    private fun showEmpty() {
        requireView().findViewById<EmptyView>(R.id.bookmarksOverviewEmptyView).visibility = View.VISIBLE
    }

    private fun hideEmpty() {
        requireView().findViewById<EmptyView>(R.id.bookmarksOverviewEmptyView).visibility = View.GONE
    }

    private fun showError(retry: () -> Unit, throwable: Throwable) {
        // Every Error state is logged before it is shown, so each failed retry is logged again.
        ServiceProvider.get(LoggingService::class.java).log(this, throwable)
        // Delegates to an inherited showError overload with this screen's error view; its button
        // runs the state's retry lambda and is labelled with the generic retry string.
        showError(
            requireView().findViewById<ErrorView>(R.id.bookmarksOverviewErrorView), throwable, View.OnClickListener {
                retry.invoke()
            }, R.string.core_general_retry
        )
    }

    private fun hideError() {
        requireView().findViewById<ErrorView>(R.id.bookmarksOverviewErrorView).visibility = View.GONE
    }
}
