/*
 * Shows a full-page, paginated search within one model type, set up entirely from intent extras
 * that the companion's createIntent overloads write. onCreate applies the title, prefilled query
 * and hint, then wires a scroll listener. When the trailing loading row comes into view, that
 * listener pushes the stored next-page URL through paginatorSubject back into
 * doSearchForSearchTerm. searchApi records each response's next link in nextUrl, and
 * updateAdapterWithData appends new groups after earlier pages, adding a loading row while nextUrl
 * is set. A change of search term clears accumulated results and nextUrl, and with interceptResult
 * set a tapped result is returned to the caller as JSON before the activity finishes.
 */
package co.galvania.android.core.search

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.kotlin.setPaddingK
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveEditText
import co.galvania.android.core.analytic.SpencerGlobalSearchAnalytics
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.loading.LoadingListCell
import co.galvania.android.core.rx.bindOnLifecycle
import co.galvania.android.core.search.api.SearchModelType
import co.galvania.android.core.search.model.SearchResult
import co.galvania.android.core.search.model.SearchResultGroup
import com.obravia.android.spencer.core.utils.GsonParser
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject

class SearchDetailActivity : SearchActivity() {

    companion object {

        /**
         * Public keys are shared with callers; the two resource keys below stay private because
         * only createIntent writes them and the lazy fields read them back.
         */
        const val KEY_SEARCH_QUERY = "SEARCH_QUERY"
        const val KEY_SEARCH_PLACEHOLDER = "SEARH_PLACEHOLDER"
        const val KEY_SEARCH_MODEL_TYPE = "SEARCH_MODEL_TYPE"
        const val KEY_SEARCH_TITLE = "SEARCH_TITLE"
        const val KEY_INTERCEPT_SEARCH_RESULT = "INTERCEPT_SEARCH_RESULT"
        const val KEY_SEARCH_HISTORY_ORIGINATOR = "SERACH_ORIGINATOR"

        private const val KEY_SEARCH_TITLE_RES = "SEARCH_TITLE_RES"
        private const val KEY_SEARCH_PLACEHOLDER_RES = "SEARCH_PLACEHOLDER_RES"

        /**
         * Creates a search detail intent with a plain title and placeholder text.
         */
        fun createIntent(
            activity: Activity,
            searchQuery: String,
            type: SearchModelType,
            title: String?,
            searchPlaceholder: String?,
            originator: String?,
            interceptResult: Boolean = false
        ): Intent {
            // Built from an Activity, so unlike the Context overloads no FLAG_ACTIVITY_NEW_TASK is
            // set and the screen opens in the caller's task; a null title or placeholder leaves
            // the extra out, which the lazy fields turn into an empty string.
            val intent = Intent(activity, SearchDetailActivity::class.java)
            intent.putExtra(KEY_SEARCH_MODEL_TYPE, type.apiName)
            intent.putExtra(KEY_SEARCH_QUERY, searchQuery)
            intent.putExtra(KEY_SEARCH_HISTORY_ORIGINATOR, originator)
            intent.putExtra(KEY_INTERCEPT_SEARCH_RESULT, interceptResult)
            if (title != null) {
                intent.putExtra(KEY_SEARCH_TITLE, title)
            }

            if (searchPlaceholder != null) {
                intent.putExtra(KEY_SEARCH_PLACEHOLDER, searchPlaceholder)
            }

            return intent
        }

        @JvmOverloads
        fun createIntent(
            context: Context,
            searchQuery: String,
            type: SearchModelType,
            titleRes: Int?,
            searchPlaceholderRes: Int?,
            originator: String?,
            interceptResult: Boolean = false
        ): Intent {
            val intent = Intent(context, SearchDetailActivity::class.java)
            intent.putExtra(KEY_SEARCH_MODEL_TYPE, type.apiName)
            intent.putExtra(KEY_SEARCH_QUERY, searchQuery)
            intent.putExtra(KEY_SEARCH_HISTORY_ORIGINATOR, originator)
            intent.putExtra(KEY_INTERCEPT_SEARCH_RESULT, interceptResult)
            if (titleRes != null) {
                intent.putExtra(KEY_SEARCH_TITLE_RES, titleRes)
            }

            if (searchPlaceholderRes != null) {
                intent.putExtra(KEY_SEARCH_PLACEHOLDER_RES, searchPlaceholderRes)
            }

            // launch in a new task
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            return intent
        }

        /**
         * Takes the model type as a raw API name instead of a SearchModelType, and resolves
         * originatorRes to text here, so the originator extra is always a String, as the
         * originator field reads it.
         */
        @JvmOverloads
        fun createIntent(
            context: Context,
            searchQuery: String,
            searchApiName: String,
            titleRes: Int?,
            searchPlaceholderRes: Int?,
            originatorRes: Int?,
            interceptResult: Boolean = false
        ): Intent {
            val intent = Intent(context, SearchDetailActivity::class.java)
            intent.putExtra(KEY_SEARCH_MODEL_TYPE, searchApiName)
            intent.putExtra(KEY_SEARCH_QUERY, searchQuery)
            intent.putExtra(KEY_INTERCEPT_SEARCH_RESULT, interceptResult)

            if (originatorRes != null) {
                intent.putExtra(KEY_SEARCH_HISTORY_ORIGINATOR, context.getString(originatorRes))
            }

            if (titleRes != null) {
                intent.putExtra(KEY_SEARCH_TITLE_RES, titleRes)
            }

            if (searchPlaceholderRes != null) {
                intent.putExtra(KEY_SEARCH_PLACEHOLDER_RES, searchPlaceholderRes)
            }

            // launch in a new task
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

            return intent
        }
    }

    /**
     * Link to the next page of the current search, set from each response in searchApi; null means
     * no further page is known or the link has already been handed to paginatorSubject.
     */
    private var nextUrl: String? = null

    private val searchModelType by lazy {
        this.intent.getStringExtra(KEY_SEARCH_MODEL_TYPE).orEmpty()
    }

    private val prefilledSearchQuery by lazy {
        this.intent.getStringExtra(KEY_SEARCH_QUERY)
    }

    /**
     * Public, and also handed to the base class as historyInitiator.
     */
    val originator by lazy {
        this.intent.getStringExtra(KEY_SEARCH_HISTORY_ORIGINATOR)
    }

    private val shouldInterceptClick by lazy {
        this.intent.getBooleanExtra(KEY_INTERCEPT_SEARCH_RESULT, false)
    }

    /**
     * An id of 0 counts as absent, so screenTitle falls back to the plain title string.
     */
    private val titleRes by lazy {
        this.intent.getIntExtra(KEY_SEARCH_TITLE_RES, 0).takeIf { it != 0 }
    }

    private val titleString by lazy {
        this.intent.getStringExtra(KEY_SEARCH_TITLE).orEmpty()
    }

    /**
     * A title resource wins over a plain title; with neither extra set the toolbar title is empty.
     */
    private val screenTitle by lazy {
        titleRes?.let { getString(it) } ?: titleString
    }

    private val searchPlaceHolderRes by lazy {
        this.intent.getIntExtra(KEY_SEARCH_PLACEHOLDER_RES, 0).takeIf { it != 0 }
    }

    private val searchPlaceHolderString by lazy {
        this.intent.getStringExtra(KEY_SEARCH_PLACEHOLDER).orEmpty()
    }

    private val searchPlaceHolder by lazy {
        searchPlaceHolderRes?.let { getString(it) } ?: searchPlaceHolderString
    }

    /**
     * Carries next-page URLs from the scroll listener into the search call; its subscription is
     * bound to this activity's lifecycle in loadListeners.
     */
    private val paginatorSubject = PublishSubject.create<String>()

    /**
     * Fixed to DETAIL so analytics from the base class attribute results to this screen.
     */
    override val searchType: SpencerGlobalSearchAnalytics.SearchResultType get() {
        return SpencerGlobalSearchAnalytics.SearchResultType.DETAIL
    }

    override val entity: String get() {
        return searchModelType
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        this.setToolbarTitle(this.screenTitle)

        findViewById<NoveEditText>(R.id.txt_search).setText(prefilledSearchQuery)
        findViewById<NoveEditText>(R.id.txt_search).hint = searchPlaceHolder

        // Deferred by 200 ms instead of being called directly, so hideKeyboard runs after onCreate
        // has returned.
        Handler().postDelayed({
            hideKeyboard()
        }, 200)

        // Only the top padding is set: 16 dp converted to pixels for the device density.
        findViewById<RecyclerView>(R.id.lst_search_results).setPaddingK(
            top = ScreenUtils.dp2px(
                this,
                16F
            ).toInt()
        )

        loadListeners()
    }

    private var lastSearchTerm: String = ""

    private fun loadListeners() {
        findViewById<RecyclerView>(R.id.lst_search_results).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            // Checked only when the scroll state changes, not on every scrolled pixel, so
            // pagination fires when a drag or fling starts or settles with the loading row on
            // screen.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // indexOfFirst gives -1 when no loading row exists; with rows A, B and a loading
                // row, index 2 triggers a fetch only if it lies between the first and last visible
                // positions.
                val loadingItemPosition = this@SearchDetailActivity.searchAdapter.collection
                    ?.indexOfFirst { it is LoadingListCell }
                if (loadingItemPosition != -1) {
                    val layoutManager = findViewById<RecyclerView>(R.id.lst_search_results).layoutManager as LinearLayoutManager
                    val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                    val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                    if (firstVisibleItem <= loadingItemPosition!! && loadingItemPosition <= lastVisibleItem) {
                        onLoadingItemInVisible()
                    }
                }
            }
        })
        // The same page is not fetched twice in a row because nextUrl is cleared once emitted.
        paginatorSubject
            .bindOnLifecycle(this)
            .subscribe({ nextUrl ->
                doSearchForSearchTerm(findViewById<NoveEditText>(R.id.txt_search).text.toString().trim().toLowerCase(), nextUrl)
            }, { error ->
                ServiceProvider.get(LoggingService::class.java).log(this@SearchDetailActivity, error)
            }, {})
    }

    /**
     * Shared by typed searches and pagination. A different term drops accumulated groups and
     * nextUrl before delegating, so a stale next link cannot append pages of the old term; the
     * same term with a url keeps them, so the new page is appended.
     */
    override fun doSearchForSearchTerm(searchTerm: String, url: String?) {
        if (lastSearchTerm != searchTerm) {
            searchResult.clear()
            searchResultVisualisation.clear()
            nextUrl = null
        }
        lastSearchTerm = searchTerm
        super.doSearchForSearchTerm(searchTerm, url)
    }

    /**
     * Does nothing when no next link is pending, which is also the case while a requested page has
     * not yet returned a new link.
     */
    private fun onLoadingItemInVisible() {
        if (nextUrl != null) {
            paginatorSubject.onNext(nextUrl!!)
            nextUrl = null
        }
    }

    /**
     * With a url, only that page is fetched; otherwise the first page for the term and model is
     * fetched and searchResult is cleared after it arrives. Either way each response's next link
     * is stored in nextUrl, and searchProvider.search turns the response into result groups.
     */
    override fun searchApi(searchTerm: String, url: String?): Single<List<SearchResultGroup>> {
        return (url?.let {
            searchProvider.sourceOfOnePage(it)
        } ?: searchProvider
            .sourceOfOneSearchPage(searchTerm, searchModel)
            .doAfterNext { searchResult.clear() })
            .doAfterNext { nextUrl = it._links.next }
            ?.let {
                searchProvider.search(this, searchTerm, it)
            } ?: Single.just(listOf())
    }

    override val historyInitiator: String? get() {
        return originator
    }

    /**
     * Example: a model type of news gives screen_core_search_detail_news.
     */
    override fun getScreenName(): String {
        return "screen_core_search_detail_$searchModelType"
    }

    /**
     * Each item model gets its SearchResult as datamodel, which interceptClick later reads back;
     * groups of any other type are dropped.
     */
    override fun generateFeedVisualisation(searchResults: List<SearchResultGroup>): List<Pair<SearchResultGroup, Pair<ComponentModel?, List<ComponentModel>>>> {
        // Keep only module and history groups, each without a header model
        return searchResults.filter { it.type == SearchResultGroup.SearchResultType.MODULE_RESULT || it.type == SearchResultGroup.SearchResultType.HISTORY_RESULT }.map {
            Pair(
                it, Pair(
                    null, it.results.map {
                        val model = it.model
                        model.datamodel = it
                        model
                    }
                )
            )
        }
    }

    /**
     * Pages accumulate: an earlier loading-row group is removed, old groups are kept, new ones are
     * appended, and a fresh loading row is added if another page exists. Example: two earlier
     * groups plus a loading row, a new page of one group and a next link give four groups, with
     * the loading row last. Any history group replaces the list outright, without a loading row.
     */
    override fun updateAdapterWithData(enrichedResults: List<SearchResultGroup>) {
        val oldResults = searchResult.map { it.first }.filterNot {
            it.results.any { it.model is LoadingListCell }
        }

        val searchResults = mutableListOf<SearchResultGroup>()
        val isHistoryResult =
            enrichedResults.any { it.type == SearchResultGroup.SearchResultType.HISTORY_RESULT }
        if (isHistoryResult) {
            searchResults.addAll(enrichedResults)
        } else {
            searchResults.addAll(oldResults)
            searchResults.addAll(enrichedResults)

            if (nextUrl != null) {
                searchResults.add(
                    SearchResultGroup(
                        null,
                        SearchResultGroup.SearchResultType.MODULE_RESULT,
                        listOf(
                            SearchResult(null, null, LoadingListCell(), "loading", "core")
                        ),
                        null
                    )
                )
            }
        }
        super.updateAdapterWithData(searchResults)
    }

    /**
     * Returning false leaves the click unconsumed for the normal handling.
     */
    override fun interceptClick(view: View, model: Any, pos: Int): Boolean {
        return when {
            // When intercepting, every click is consumed; only a row holding a SearchResult returns
            // it to the caller as JSON under "search_result" before finishing.
            shouldInterceptClick -> {
                val result = (model as? ComponentModel)?.datamodel
                if (result is SearchResult) {
                    val serializedItem = GsonParser.singleton.GsonDataToString(result)
                    val intent = Intent()
                    intent.putExtra("search_result", serializedItem)
                    this.setResult(Activity.RESULT_OK, intent)
                    this.finish()
                }
                true
            }
            else -> false
        }
    }

    /**
     * Flattens groups into their item models; the null header from generateFeedVisualisation never
     * reaches the list.
     */
    override fun mapSearchResultsToComponentModels(searchResult: List<Pair<SearchResultGroup, Pair<ComponentModel?, List<ComponentModel>>>>): List<ComponentModel> {
        return searchResult.flatMap { it.second.second }
    }

    /**
     * Reports the detail entry point with the model's API name and an empty third argument.
     */
    override fun trackScreen() {
        coreAnalytics.spencerGlobalSearchAnalytics
            .trackScreenSearchDetail(
                SpencerGlobalSearchAnalytics.ScreenSearchDetailEntryPoint.DETAIL_SEARCH,
                searchModel.toString(),
                ""
            )
    }

    /**
     * Same value as entity: the model API name from the intent, empty when the extra is missing.
     */
    override val searchModel: String get() {
        return searchModelType
    }

}
