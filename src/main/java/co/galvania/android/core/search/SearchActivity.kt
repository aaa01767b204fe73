/*
 * An abstract search screen that turns text typed into the search field into grouped, collapsible
 * result rows in one RecyclerView. Text flows through an RxTextView stream into
 * doSearchForSearchTerm. That method shows history for very short terms and otherwise calls
 * searchApi. Results then pass through enrichReceivedData and are arranged by
 * generateFeedVisualisation into header/item pairs kept in searchResult. Those pairs are flattened
 * into searchResultVisualisation, the list handed to the adapter and refilled in place. Show more
 * labels flip a group's isCollapsed flag and re-diff that list, while app bar and list scrolling
 * past a threshold hide the keyboard.
 */
package co.galvania.android.core.search

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveEditText
import co.selrania.android.ui.widget.NoveTextView
import co.selrania.android.utils.KeyboardUtils
import co.galvania.android.core.analytic.SpencerGlobalSearchAnalytics
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.components.ComponentLibrary
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.core.PaddingModel
import co.galvania.android.core.components.list.divider.SpaceModel
import co.galvania.android.core.components.list.header.subtitle.SubTitle
import co.galvania.android.core.components.list.labels.LabelModel
import co.galvania.android.core.components.list.labels.LabelView
import co.galvania.android.core.components.skeleton.SkeletonViewGroup
import co.galvania.android.core.data.collection.MultiTypeBindableRecyclerViewAdapter
import co.galvania.android.core.error.view.ErrorView
import co.galvania.android.core.module.ModuleManager
import co.galvania.android.core.rx.bindOnLifecycle
import co.galvania.android.core.search.model.SearchHistoryResult
import co.galvania.android.core.search.model.SearchResult
import co.galvania.android.core.search.model.SearchResultGroup

import com.obravia.android.spencer.core.view.EmptyView
import com.google.android.material.appbar.AppBarLayout
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import org.koin.android.ext.android.inject

abstract class SearchActivity : CoreActivity() {

    /**
     * Supplies searching, page sources, stored history and saving of search terms.
     */
    val searchProvider by inject<SearchProvider>()
    val moduleManager by inject<ModuleManager>()
    /**
     * Lazy so the views are looked up only after setContentView; initViews is its first use. Its
     * callback adds each app bar offset change to the running total and checks it with no list
     * scroll.
     */
    val searchBehaviour by lazy {
        SearchAppBarBehaviour(
                findViewById<LinearLayout>(R.id.lin_title),
                findViewById<LinearLayout>(R.id.lin_search)
        ) { newOffsetSoFar ->
            appBarScrolledAfterQueryEntry += newOffsetSoFar
            // For example, offset changes of 4, 4 and 4 give 12, which is above 10 and hides the
            // keyboard.
            checkKeyboard(appBarScrolledAfterQueryEntry, 0)
        }
    }
    /**
     * App bar movement accumulated since the last touch-down on the search field, which resets it
     * to 0.
     */
    var appBarScrolledAfterQueryEntry = 0
    /**
     * Must be assigned before searchAdapter is first read, because the lazy adapter merges this
     * list into its component library.
     */
    lateinit var extraComponentLibrary: List<Pair<Int, Class<out Any>>>
    /**
     * The running search subscription; a new search disposes it so an older response cannot
     * overwrite newer results.
     */
    protected var searchDisposable: Disposable? = null
    /**
     * Terms of at most this many characters, including the empty term, show history instead of
     * calling searchApi.
     */
    private val HISTORY_HINT_THRESHOLD = 1
    /**
     * Sent with every result and search event to analytics.
     */
    open val searchType: SpencerGlobalSearchAnalytics.SearchResultType = SpencerGlobalSearchAnalytics.SearchResultType.GLOBAL
    open val entity: String = ""
    /**
     * The flat rows actually displayed: headers plus visible items, after collapsing is applied.
     */
    var searchResultVisualisation: MutableList<ComponentModel> = mutableListOf()
    /**
     * One entry per displayed group: the group paired with its optional header and all of its item
     * models, before any collapsing trims them.
     */
    var searchResult: MutableList<Pair<SearchResultGroup, Pair<ComponentModel?, List<ComponentModel>>>> = mutableListOf()
    override val useDefaultTracker: Boolean = false
    private val KEY_SEARCH_TIME = "KEY_SEARCH_TIME"


    /**
     * Passed to history lookup as is; when saving a term, null is replaced by an empty string.
     */
    abstract val historyInitiator: String?
    abstract val searchModel: String?


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before any findViewById, the lazy behaviour or the lazy adapter.
        setContentView(R.layout.activity_search)
        extraComponentLibrary = loadExtraComponentLibrary()
        // Only the position is used; openItem reads the model back from searchResultVisualisation.
        searchAdapter.itemClickListener = { _, pos -> openItem(pos) }
        initViews()
        loadListeners()
        postponeEnterTransition()
    }

    fun setToolbarTitle(title: String) {
        findViewById<NoveTextView>(R.id.txt_title).text = title
    }

    /**
     * Each enabled module may add search components; modules returning null are skipped and the
     * rest are concatenated in module order.
     */
    private fun loadExtraComponentLibrary(): List<Pair<Int, Class<out Any>>> {
        return moduleManager.enabledModules.mapNotNull {
            it.getSearchComponents()
        }.flatten()
    }

    /**
     * Runs on every start, so returning to the screen tracks it again.
     */
    override fun onStart() {
        super.onStart()
        trackScreen()
    }

    /**
     * Reading searchBehaviour here creates it and attaches it to the app bar through its
     * coordinator layout params.
     */
    private fun initViews() {
        findViewById<RecyclerView>(R.id.lst_search_results).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        findViewById<RecyclerView>(R.id.lst_search_results).adapter = searchAdapter
        findViewById<LabelView>(R.id.btn_clear).bind(
                LabelModel(
                        text = getString(R.string.core_search_clear),
                        state = LabelModel.State.NAVBAR
                )
        )
        (findViewById<AppBarLayout>(R.id.app_bar_layout).layoutParams as CoordinatorLayout.LayoutParams).apply {
            this.behavior = searchBehaviour
        }
    }


    /**
     * Its row types come from the shared component library plus the module components loaded in
     * onCreate.
     */
    protected val searchAdapter by lazy {
        object : MultiTypeBindableRecyclerViewAdapter<ComponentModel>(
                this,
                listOf(ComponentLibrary.listComponents, extraComponentLibrary).flatten(),
                searchResultVisualisation
        ) {
            /**
             * Subclasses get the first chance to handle a click; only when interceptClick returns
             * false does the default handling run.
             */
            override fun onClick(view: View, model: Any, pos: Int) {
                if (!interceptClick(view, model, pos)) {
                    super.onClick(view, model, pos)
                }
            }
        }
    }

    /**
     * Return true to consume the click and skip the adapter's default handling.
     */
    open fun interceptClick(view: View, model: Any, pos: Int): Boolean {
        return false
    }

    /**
     * Does nothing when the position is out of range or the row's datamodel is not a SearchResult,
     * such as a header row.
     */
    private fun openItem(pos: Int) {
        (searchResultVisualisation.getOrNull(pos)?.datamodel as? SearchResult)?.let { resultData ->
            when (resultData) {
                is SearchHistoryResult -> {
                    // If searchRequest is null, the safe call yields null and toString sends the
                    // text "null".
                    coreAnalytics.getSpencerGlobalSearchAnalytics().trackSearchResult(
                            resultData.searchRequest?.data.toString(),
                            true,
                            searchType,
                            entity,
                            resultData.content
                    )
                    // Setting the text fires the text stream, so a search for the history term
                    // follows.
                    openHistoryItem(resultData.content)
                }
                else -> {
                    // Regular results are tracked with the history flag false and their request
                    // data as the chosen value.
                    coreAnalytics.getSpencerGlobalSearchAnalytics().trackSearchResult(
                            resultData.searchRequest?.data.toString(),
                            false,
                            searchType,
                            entity,
                            resultData.searchRequest?.data.toString()
                    )
                    // Stores what the user typed, trimmed but not lowercased, rather than the
                    // result itself.
                    searchProvider.saveSearchTerm(findViewById<NoveEditText>(R.id.txt_search).text.toString().trim(),
                            historyInitiator ?: ""
                    )

                }
            }
        }
    }

    /**
     * Fills the field with a stored term and drops the keyboard and cursor.
     */
    private fun openHistoryItem(searchText: String) {
        findViewById<NoveEditText>(R.id.txt_search).setText(searchText)
        hideKeyboard()
    }

    private fun loadListeners() {

        // Trims and drops repeats, waits 100 ms of quiet, then drops repeats again. For example,
        // typing ab, abc and back to ab within 100 ms emits only ab, and the second check skips it
        // if ab was the last term searched.
        RxTextView.afterTextChangeEvents(findViewById(R.id.txt_search))
                .map { it.editable().toString().trim() }
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .debounce(100, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Terms are lowercased before searching; url is always null from typing.
                    this.doSearchForSearchTerm(searchTerm = it.toLowerCase(), url = null)
                }, {
                    // Retry calls loadListeners again to resubscribe to the text stream.
                    showError(findViewById(R.id.error_view), it, View.OnClickListener { loadListeners() }, R.string.core_general_retry)
                }, {})

        // The event action is not checked, so both key down and key up run these branches.
        findViewById<NoveEditText>(R.id.txt_search).setOnKeyListener { _, keyCode, _ ->
            when (keyCode) {
                // The search key hides the keyboard but is not consumed, so the event falls
                // through to the false return.
                KeyEvent.KEYCODE_SEARCH -> KeyboardUtils.hideKeyboard(findViewById(R.id.txt_search))
                // Enter is consumed so the field does not handle it after the keyboard is hidden.
                KeyEvent.KEYCODE_ENTER -> {
                    KeyboardUtils.hideKeyboard(findViewById(R.id.txt_search))
                    return@setOnKeyListener true
                }
            }
            return@setOnKeyListener false
        }


        // Returns false at the end so the field still receives the touch and can take focus.
        findViewById<NoveEditText>(R.id.txt_search).setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                appBarScrolledAfterQueryEntry = 0
                // If the behaviour is not already at 1, it is animated there from wherever it
                // stands.
                val currentProgress = searchBehaviour.progress
                if (currentProgress < 1f) {
                    ValueAnimator.ofFloat(
                            currentProgress,
                            1f
                    ).apply {
                        interpolator = AccelerateDecelerateInterpolator()
                        // The duration scales with the remaining distance: from 0.5 it runs 80 ms,
                        // and from 0 it runs 160 ms.
                        duration = (160L * (1 - currentProgress)).toLong()
                        addUpdateListener {
                            searchBehaviour.progress = it.animatedValue as Float
                        }
                        addListener(object : Animator.AnimatorListener {
                            override fun onAnimationRepeat(animation: Animator) = Unit
                            // Pins the end value to exactly 1 even if the last animated frame fell
                            // short.
                            override fun onAnimationEnd(animation: Animator) {
                                searchBehaviour.progress = 1f
                            }

                            // A cancelled animation still leaves the behaviour fully at 1.
                            override fun onAnimationCancel(animation: Animator) {
                                searchBehaviour.progress = 1f
                            }

                            override fun onAnimationStart(animation: Animator) = Unit
                        })
                        start()
                    }
                }
            }
            return@setOnTouchListener false
        }

        // An empty or null field closes the screen. Otherwise clearing the text triggers a history
        // search and the keyboard is reopened.
        findViewById<LabelView>(R.id.btn_clear).setOnClickListener {
            if (findViewById<NoveEditText>(R.id.txt_search).text?.isEmpty() ?: true) {
                finish()
            } else {
                findViewById<NoveEditText>(R.id.txt_search).setText("")
                focusKeySearch()
            }
        }

        // Adds each list scroll delta to the app bar total. For example, 6 from the app bar plus a
        // dy of 5 gives 11 and hides the keyboard, while scrolling up (negative dy) lowers the
        // sum.
        findViewById<RecyclerView>(R.id.lst_search_results).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                checkKeyboard(appBarScrolledAfterQueryEntry, dy)
            }
        })

        // Logs every app bar offset through the logging service.
        findViewById<AppBarLayout>(R.id.app_bar_layout).addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            ServiceProvider.get(LoggingService::class.java).log(this, verticalOffset.toString())
        })
    }


    /**
     * Clears touch-mode focusability before plain focusability, then restores both in reverse
     * order so the field can be tapped again.
     */
    fun hideKeyboard() {

        KeyboardUtils.hideKeyboard(findViewById(R.id.txt_search))
        // toggling focusability drops the cursor from the search field
        findViewById<NoveEditText>(R.id.txt_search).isFocusableInTouchMode = false
        findViewById<NoveEditText>(R.id.txt_search).isFocusable = false
        findViewById<NoveEditText>(R.id.txt_search).isFocusableInTouchMode = true
        findViewById<NoveEditText>(R.id.txt_search).isFocusable = true
    }

    /**
     * The sum must be strictly above 10; exactly 10 keeps the keyboard open.
     */
    internal fun checkKeyboard(appbarScroll: Int, recyclerviewScroll: Int) {
        if (appbarScroll + recyclerviewScroll > 10) {
            hideKeyboard()
        }
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden button takes no space.
     */
    private fun showClear(show: Boolean) {
        if (show) {
            findViewById<LabelView>(R.id.btn_clear).visibility = View.VISIBLE
        } else {
            findViewById<LabelView>(R.id.btn_clear).visibility = View.GONE
        }
    }

    /**
     * Asks the provider for the page sources matching the term and searchModel, searches them, and
     * drops groups with no results.
     */
    open fun searchApi(searchTerm: String, url: String?): Single<List<SearchResultGroup>> {
        val data = searchProvider.sourceOfAllPages(searchTerm, searchModel)

        return searchProvider.search(this, searchTerm, data)
                .map { groups ->
                    groups.filter { it.results.isNotEmpty() }
                }
    }

    /**
     * Each call replaces the previous search. Only the newest subscription updates the screen, and
     * errors offer a retry that repeats this exact term and url.
     */
    open fun doSearchForSearchTerm(
            searchTerm: String,
            url: String?
    ) {

        // Disposes only a subscription that exists and is still live.
        if (searchDisposable?.isDisposed != true) {
            searchDisposable?.dispose()
        }
        // The clear button is shown for any non-empty term.
        showClear(searchTerm.isNotEmpty())

        val disposable = Single.just(searchTerm)
            .flatMap {
                when {
                    (it.length <= HISTORY_HINT_THRESHOLD) -> {
                        val type = SearchResultGroup.SearchResultType.HISTORY_RESULT
                        // A spacer entry is placed before the stored history entries, all in one
                        // untitled group, so no header is generated for it.
                        val results = listOf(
                                listOf(
                                        SearchResult(
                                                null,
                                                null,
                                                SpaceModel.Inline.L(this),
                                                "history",
                                                "history"
                                        )
                                ),
                                searchProvider.getSearchHistory(searchTerm, historyInitiator).map {
                                    // Each stored history pair becomes a SearchHistoryResult,
                                    // which openItem treats as a history tap.
                                    SearchHistoryResult(it.first.searchterm, it.second, "history")
                                }
                        ).flatten()
                        Single.just(listOf(SearchResultGroup(null, type, results, null)))
                    }
                    else -> {
                        searchApi(it, url)
                    }

                }

            }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // Shows the skeleton only when there are no current results; see showSkeleton.
                    showSkeleton(true)
                    findViewById<ProgressBar>(R.id.prg_loading).visibility = View.VISIBLE
                }
                .doFinally {
                    // doFinally runs on success, on error and on disposal, so a search replaced by
                    // a newer one is still tracked. The emptiness flag reads the field at that
                    // moment.
                    showSkeleton(false)
                    findViewById<ProgressBar>(R.id.prg_loading).visibility = View.GONE
                    coreAnalytics.getSpencerGlobalSearchAnalytics().trackSearch(
                        searchTerm,
                        findViewById<NoveEditText>(R.id.txt_search).text.toString().trim().isEmpty(),
                        SpencerGlobalSearchAnalytics.SearchType.GLOBAL,
                        entity
                    )
                }
                .bindOnLifecycle(this)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ results ->
                    val resultsWithoutEmptyGroups = results.filter { it.results.isNotEmpty() }
                    // Empty groups are filtered again here because the history branch and
                    // overridden searchApi versions do not pass through the base filter.
                    val enrichedResults = enrichReceivedData(resultsWithoutEmptyGroups)
                    updateAdapterWithData(enrichedResults)
                    // The empty view is driven by the adapter's collection after the update, not
                    // by the raw results.
                    if (searchAdapter.collection?.isNotEmpty() == true) {
                        showEmpty(false)
                    } else {
                        showEmpty(true)
                    }
                }, {
                    // Logs the error, then shows the error view with a retry for the same term and
                    // url.
                    ServiceProvider.get(LoggingService::class.java).log(this@SearchActivity, it)
                    showError(
                        findViewById<ErrorView>(R.id.error_view),
                        it,
                        View.OnClickListener { doSearchForSearchTerm(searchTerm, url) },
                        R.string.core_general_retry
                    )
                })

        searchDisposable = disposable
    }


    /**
     * Hook for subclasses to add, remove or reorder groups; the base version returns its input.
     */
    open fun enrichReceivedData(resultsWithoutEmptyGroups: List<SearchResultGroup>): List<SearchResultGroup> =
            resultsWithoutEmptyGroups

    /**
     * Reads searchResult from the previous search, so later searches keep old results visible
     * instead of showing the skeleton.
     */
    private fun showSkeleton(show: Boolean) {
        if (searchResult.isEmpty()) {
            findViewById<SkeletonViewGroup>(R.id.skeleton_loader).showLoading(show)
        } else {
            findViewById<SkeletonViewGroup>(R.id.skeleton_loader).showLoading(false)
        }
    }

    private fun showEmpty(show: Boolean) {
        if (show) {
            findViewById<EmptyView>(R.id.empty).visibility = View.VISIBLE
        } else {
            findViewById<EmptyView>(R.id.empty).visibility = View.GONE
        }
    }

    /**
     * Rebuilds the groups, refills the displayed list in place and redraws everything without
     * diffing.
     */
    open fun updateAdapterWithData(enrichedResults: List<SearchResultGroup>) {
        searchResult = generateFeedVisualisation(enrichedResults).toMutableList()
        searchResultVisualisation.clear()
        searchResultVisualisation.addAll(mapSearchResultsToComponentModels(searchResult))
        searchAdapter.notifyDataSetChanged()
    }


    /**
     * Pulls out the single highest-scoring result as a Top hit group and removes it from its own
     * group. It then orders the groups as history, top hit, quick actions, menu items, then
     * modules by descending score, and drops empty groups.
     */
    open fun generateFeedVisualisation(searchResults: List<SearchResultGroup>): List<Pair<SearchResultGroup, Pair<ComponentModel?, List<ComponentModel>>>> {
        // Only results with a searchRequest compete. For example, a 0.9 module result beats a 0.7
        // menu item and becomes the top hit; if no result has a request, there is no top hit
        // group.
        val searchResultsList = searchResults.flatMap { it.results }.filter { it.searchRequest != null }.sortedByDescending { it.searchRequest!!.score }.firstOrNull()
        val topHitGroup = searchResultsList?.let {
            SearchResultGroup(getString(R.string.core_search_section_top_hit),
                    SearchResultGroup.SearchResultType.TOP_HIT,
                    listOf(it),
                    null)
        }
        // Removal uses equality, so every result equal to the top hit leaves its group.
        val theRest = searchResults.map { group ->
            if (group.results.contains(searchResultsList)) {
                group.copy(results = group.results.filter { it != searchResultsList })
            } else {
                group
            }
        }
        // find keeps only the first group of each of these three types; every module group is
        // kept.
        val history = theRest.find { it.type == SearchResultGroup.SearchResultType.HISTORY_RESULT }
        val quickLinks = theRest.find { it.type == SearchResultGroup.SearchResultType.QUICK_ACTION }
        val menuItems = theRest.find { it.type == SearchResultGroup.SearchResultType.MENU_ITEM }
        val modules = theRest.filter { it.type == SearchResultGroup.SearchResultType.MODULE_RESULT }.sortedByDescending { it.score }
        // A group whose only result became the top hit is empty now and is dropped here.
        return (listOfNotNull(history, topHitGroup, quickLinks
                , menuItems) + modules).filter { it.results.isNotEmpty() }.map {
            it to mapSearchGroupToComponents(it)
        }

    }

    /**
     * Clicking opens the group's own detail intent, or one built from the current field text, the
     * first result's searchModelType, the title and the first result's originator. The built
     * intent requires a non-null searchModelType.
     */
    private fun generateLabelForShowall(searchResultGroup: SearchResultGroup): LabelModel {
        val label = LabelModel(
                text = getString(R.string.core_search_section_show_all),
                state = LabelModel.State.DEFAULT
        )
        label.onClick = { _, _ ->
            val module = searchResultGroup.results.firstOrNull()?.originator

            val detailSearchIntent = searchResultGroup.detailSearchIntent
                    ?: {
                        SearchDetailActivity.createIntent(
                                this,
                                findViewById<NoveEditText>(R.id.txt_search).text?.trim().toString(),
                                searchResultGroup.results.first().searchModelType!!,
                                searchResultGroup.title,
                                null,
                                module
                        )
                    }.invoke()
            coreAnalytics.getSpencerGlobalSearchAnalytics().trackSearchShowMore(
                findViewById<NoveEditText>(R.id.txt_search).text?.trim().toString(),
                false,
                searchResultGroup.results.firstOrNull()?.searchModelType?.apiName.toString()
            )
            startActivity(detailSearchIntent)
        }
        return label
    }


    /**
     * The label reads show more while collapsed and show less while expanded. Clicking flips the
     * state, rebuilds the header with a new label and diffs the visible rows.
     */
    private fun generateLabelForShowMore(searchResultGroup: SearchResultGroup): LabelModel {

        val label = LabelModel(

                text = if (searchResultGroup.isCollapsed) {
                    getString(R.string.core_search_section_show_more)
                } else {
                    getString(R.string.core_search_section_show_less)
                },
                state = LabelModel.State.DEFAULT
        )
        label.onClick = { view, _ ->
            coreAnalytics.getSpencerGlobalSearchAnalytics().trackSearchShowMore(
                findViewById<NoveEditText>(R.id.txt_search).text.toString(),
                false,
                searchResultGroup.results.firstOrNull()?.searchModelType?.apiName.toString()
            )
            searchResultGroup.isCollapsed = !searchResultGroup.isCollapsed

            val generateLabelForShowMore = generateLabelForShowMore(searchResultGroup)
            val indexOfGroup = searchResult.indexOfFirst {
                // The group's entry in searchResult is found by equality with the clicked group.
                it.first == searchResultGroup
            }

            val componentsForGroup = searchResult[indexOfGroup]
            componentsForGroup.second.first?.let { oldHead ->
                oldHead as? SubTitle
            }?.apply {

                // The header is rebuilt only when the old head is a SubTitle, keeping its title
                // and the standard padding.
                val subItle = SubTitle(this.title, generateLabelForShowMore)
                subItle.paddingModel = PaddingModel(16f, 16f, 16f, 0f)
                val recreatedPair = componentsForGroup.first to (subItle to componentsForGroup.second.second)

                // searchResult must hold the new header before processDiff maps it.
                searchResult[indexOfGroup] = recreatedPair
                (view as LabelView).bind(generateLabelForShowMore)
                // The old header in the displayed list is swapped for the new one first, so the
                // diff sees the header as unchanged and only inserts or removes item rows.
                val indexInAdapter = searchResultVisualisation.indexOfFirst {
                    it == this
                }
                searchResultVisualisation[indexInAdapter] = subItle

                processDiff()
            }

        }
        return label
    }

    /**
     * A header exists only for titled groups. Menu and quick action groups with more than 3
     * results get show more, and module groups with more than 3 get show all. For example, a menu
     * group of 5 gets show more, and one of 3 gets a header with no label.
     */
    private fun mapSearchGroupToComponents(searchResultGroup: SearchResultGroup): Pair<ComponentModel?, List<ComponentModel>> {
        val head = searchResultGroup.let {
            val showMore =
                    ((it.type == SearchResultGroup.SearchResultType.MENU_ITEM || it.type == SearchResultGroup.SearchResultType.QUICK_ACTION) && it.results.size > 3)
            val showAll =
                    (it.type == SearchResultGroup.SearchResultType.MODULE_RESULT && it.results.size > 3)
            val headMo = it.title?.let { heading ->
                val head: LabelModel? = when {
                    showMore -> generateLabelForShowMore(searchResultGroup)
                    showAll -> {
                        generateLabelForShowall(searchResultGroup)
                    }
                    else -> null
                }
                SubTitle(heading, head).also {
                    it.paddingModel = PaddingModel(16f, 16f, 16f, 0f)
                }
            }
            headMo
        }
        // Each result's model is given the result as datamodel in place, which is how openItem
        // gets the result back from a row.
        val items = searchResultGroup.results.map { it.model.apply { this.datamodel = it } }

        return head to items
    }

    /**
     * Hook for subclasses; the base version delegates to the collapsing flattener.
     */
    open fun mapSearchResultsToComponentModels(searchResult: List<Pair<SearchResultGroup, Pair<ComponentModel?, List<ComponentModel>>>>): List<ComponentModel> {
        return generateSearchResultsToCollapsableItems(searchResult)
    }

    private fun generateSearchResultsToCollapsableItems(searchResult: List<Pair<SearchResultGroup, Pair<ComponentModel?, List<ComponentModel>>>>): List<ComponentModel> {
        // The mode is chosen from the first group only. Because generateFeedVisualisation puts
        // history first, any list with a history group is flattened without headers or collapsing.
        // An empty list falls to the other branch and yields no rows.
        return when (searchResult.firstOrNull()?.first?.type ?: SearchResultGroup.SearchResultType.MODULE_RESULT) {
            SearchResultGroup.SearchResultType.HISTORY_RESULT -> {
                searchResult.flatMap {
                    it.second.second
                }
            }
            else -> {
                searchResult.flatMap { group ->
                    val size = if (group.first.isCollapsed) 3 else group.second.second.size
                    listOfNotNull(group.second.first) + (group.second.second).take(size)
                }
            }
        }
    }

    /**
     * Both checks use equality, so a row whose model changed counts as a removal plus an
     * insertion.
     */
    private fun processDiff() {
        // This is the same list object as the displayed list, not a copy.
        val oldVisualData = searchResultVisualisation
        val newVisualData = mapSearchResultsToComponentModels(searchResult)

        val diff = DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldVisualData[oldItemPosition] == newVisualData[newItemPosition]
            }

            override fun getOldListSize(): Int {
                return oldVisualData.size
            }

            override fun getNewListSize(): Int {
                return newVisualData.size
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldVisualData[oldItemPosition] == newVisualData[newItemPosition]
            }
        })

        // Clearing must come after calculateDiff, because oldVisualData is this same list and the
        // diff reads it.
        searchResultVisualisation.clear()
        searchResultVisualisation.addAll(newVisualData)
        diff.dispatchUpdatesTo(searchAdapter)
    }

    fun focusKeySearch() {
        // After showing the keyboard, the cursor is moved to the end of the text 300 ms later on
        // the current thread's looper.
        KeyboardUtils.showKeyboardWithTouchEvents(findViewById<NoveEditText>(R.id.txt_search))
        Handler().postDelayed({
            findViewById<NoveEditText>(R.id.txt_search).also {
                it.setSelection(it.text?.length ?: 0)
            }
        }, 300L)
    }

    /**
     * Subclasses override this to track their own screen; it runs on every onStart.
     */
    protected open fun trackScreen() {
        coreAnalytics.getSpencerGlobalSearchAnalytics().trackScreenSearchGlobal()
    }

    /**
     * Hides the keyboard whenever the screen loses the foreground.
     */
    override fun onPause() {
        super.onPause()
        KeyboardUtils.hideKeyboard(findViewById(R.id.txt_search))
    }

}
