/*
 * Shows an org chart centred on one person and lets the user move up to managers or over to
 * teammates. The uuid from the arguments becomes a users URL, and the view model fills that focus
 * node's info. From that info the manager node is resolved, then the manager header and the
 * manager's children (the colleagues, shown in a ViewPager) load independently. Two sealed state
 * types, FocusNodeState and ManagerState, decide which loaders, error view, refresh icon and
 * manager view are visible. Every navigation (manager tap, onTeamClicked, retry) reassigns uuid
 * first and then restarts loadFocusNode, which reads it through getUuidUrl.
 */
package co.galvania.android.orgchart.chart.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.annotation.VisibleForTesting
import androidx.core.os.bundleOf
import androidx.core.view.isInvisible
import androidx.viewpager.widget.ViewPager
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.ui.widget.NoveImageButton
import co.galvania.android.core.analytic.SpencerOrgChartAnalytics
import co.galvania.android.core.api.apiexception.ApiException
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.app.CoreFragment
import co.galvania.android.core.error.view.ErrorResolver
import co.galvania.android.core.error.view.ErrorView
import co.galvania.android.core.rx.bindOnLifecycle
import co.galvania.android.core.user.detail.search.IUserSearchProvider
import co.galvania.android.orgchart.chart.adapter.ChartPersonPagerAdapter
import co.galvania.android.orgchart.chart.model.ChartTreeNode
import co.galvania.android.orgchart.chart.model.UserUrl
import co.galvania.android.orgchart.chart.viewmodel.ChartViewModel
import co.galvania.android.orgchart.chart.views.ChartManagerView
import com.obravia.android.spencer.core.config.SpencerConfig
import com.obravia.android.spencer.core.view.SpencerToolbar
import com.obravia.android.spencer.organizational_chart.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import org.koin.android.ext.android.inject

/**
 * Needs the uuid argument set by getInstance; onCreate must run before onViewCreated so that uuid
 * is assigned before the first URL is built.
 */
class ChartFragment : CoreFragment() {

    companion object {
        private const val KEY_UUID = "spencer_uuid"

        /**
         * Stores the uuid under KEY_UUID, which is where uuidArg reads it back after the fragment
         * is recreated.
         */
        fun getInstance(uuid: String) = ChartFragment().apply {
            arguments = bundleOf(Pair(KEY_UUID, uuid))
        }
    }

    private val userSearchProvider: IUserSearchProvider by inject()
    private val chartViewModel: ChartViewModel by inject()
    private val spencerConfig: SpencerConfig by inject()
    /**
     * Assigned in initViewPager; any state update that reaches adapter.setNodes before
     * onViewCreated would throw UninitializedPropertyAccessException.
     */
    private lateinit var adapter: ChartPersonPagerAdapter
    val spencerOrgChartAnalytics: SpencerOrgChartAnalytics by inject()

    /**
     * Evaluated once on first access; when the provider is a stub, onViewCreated hides the search
     * button with INVISIBLE, so it still keeps its layout space.
     */
    private val isSearchSupported by lazy { !userSearchProvider.isStub }

    /**
     * Throws IllegalStateException when the arguments bundle or the KEY_UUID entry is missing, so
     * only getInstance-style creation works.
     */
    private val uuidArg by lazy {
        arguments?.getString(KEY_UUID)
            ?: throw IllegalStateException("No Spencer uuid provided.")
    }

    /**
     * Current focus person. It starts as the argument, and the manager tap and onTeamClicked
     * replace it; retries reload whichever value is current at click time.
     */
    private lateinit var uuid: String

    /**
     * For uuid "abc" this yields the configured base url (which ends with "/") followed by
     * "api/users/abc", the form of the users' hrefs. It always reads the current uuid, so it must
     * be called after uuid changes.
     */
    private fun getUuidUrl() = spencerConfig.api.baseUrl + "api/users/$uuid"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Copied into a mutable field so later navigation can change focus without touching the
        // arguments bundle.
        uuid = uuidArg
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
        inflater.inflate(R.layout.chart_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The null-safe calls skip tinting when the toolbar or its navigation icon is absent.
        requireView().findViewById<SpencerToolbar>(R.id.chartFragmentToolbar)?.navigationIcon?.setTint(
            resources.getColor(
                R.color.icons
            )
        )

        // Must precede loadFocusNode, because its Loading state immediately calls
        // adapter.setNodes.
        initViewPager()

        if (!isSearchSupported) {
            requireView().findViewById<NoveImageButton>(R.id.btnSearch).visibility = View.INVISIBLE
        }

        initSearch()

        loadFocusNode(getUuidUrl())
    }

    private fun initViewPager() {
        adapter = ChartPersonPagerAdapter(childFragmentManager)
        showLoadingColleagues()
        requireView().findViewById<ViewPager>(R.id.pgrUsers).adapter = adapter
        requireView().findViewById<ViewPager>(R.id.pgrUsers)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                // Runs on every page selection change, reporting each one to analytics as a SWIPE
                // interaction.
                override fun onPageSelected(position: Int) {
                    spencerOrgChartAnalytics.trackInteraction(SpencerOrgChartAnalytics.InteractionType.SWIPE)
                }
            })
    }

    private fun initSearch() {
        // Search
        requireView().findViewById<NoveImageButton>(R.id.btnSearch).setOnClickListener {
            // Started through the host activity, so the result arrives in the activity's
            // onActivityResult rather than this fragment's; the cast throws ClassCastException if
            // the host is not a CoreActivity.
            activity?.startActivityForResult(
                userSearchProvider.createSearchDetailIntent(
                    activity as CoreActivity,
                    "",
                    "org_chart"
                ),
                0
            )
        }
    }

    /**
     * Used when the focus person changes: the manager area shows its loader and the pager falls
     * back to a single placeholder page.
     */
    private fun showLoading() {
        showLoadingManager(true)
        showLoadingColleagues()
    }

    private fun showLoadingManager(visible: Boolean) {
        // Loader and manager view are mutually exclusive; with visible = true the loader shows and
        // the manager view hides, both keeping their space because isInvisible uses INVISIBLE
        // rather than GONE.
        requireView().findViewById<ProgressBar>(R.id.managerLoader).isInvisible = !visible
        requireView().findViewById<View>(R.id.managerView).isInvisible = visible
    }

    private fun showLoadingColleagues() {
        // Replaces all pages with one placeholder entry, so the pager has exactly one page while
        // colleagues load.
        adapter.setNodes(listOf(UserUrl("loading_person_viewpager")))
    }

    private fun loadFocusNode(focusUserUrl: String) {
        // Reuses a node already in the view model's tree so its children stay attached; otherwise
        // it starts a fresh node holding only the URL.
        val focusNode = chartViewModel.findNodeInTreeWithUrl(focusUserUrl) ?: ChartTreeNode(focusUserUrl)

        // Completes without a value after filling focusNode.userInfo, which onFocusNodeLoaded then
        // reads from the same node instance.
        chartViewModel.requestUserInfoForNode(focusNode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .bindOnLifecycle(this)
            .doOnSubscribe { updateFocusNodeState(FocusNodeState.Loading) }
            .subscribeBy(
                onError = {
                    ServiceProvider.get(LoggingService::class.java).log(this, it)
                    updateFocusNodeState(FocusNodeState.Error(it))
                },
                onComplete = {
                    onFocusNodeLoaded(focusNode)
                }
            )
    }

    /**
     * Example: if the focus user's manager href is "M", node "M" is looked up in the tree or
     * created as a root. A user with no manager gets the sentinel "empty_parent_node_url" node
     * instead, handled the same way here.
     */
    private fun onFocusNodeLoaded(focusNode: ChartTreeNode) {
        // The user's manager link, if present, points to the parent node
        val managerUrl = focusNode.userInfo?.manager?.href ?: "empty_parent_node_url"

        // Check if we have this parent node in memory, if not create a parent node(root node)
        val manager = chartViewModel.findNodeInTreeWithUrl(managerUrl) ?: chartViewModel.createRootNode(managerUrl)

        // Manager and colleagues load in parallel, and each updates its own part of the screen
        // when it finishes.
        loadManager(manager)
        loadColleagues(manager, focusNode)
    }

    @VisibleForTesting
    internal fun loadManager(managerNode: ChartTreeNode) {
        // The sentinel has no user behind it, so no request is made and showManager removes the
        // manager view.
        if (managerNode.userUrl == "empty_parent_node_url") {
            showManager(managerNode)
        } else {
            chartViewModel.requestUserInfoForNode(managerNode)
                .bindOnLifecycle(this)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { updateManagerState(ManagerState.Loading) }
                .subscribeBy(
                    onError = {
                        ServiceProvider.get(LoggingService::class.java).log(this, it)
                        updateManagerState(ManagerState.ManagerError(View.OnClickListener { loadManager(managerNode) }))
                    },
                    onComplete = {
                        updateManagerState(ManagerState.Result(managerNode))
                    }
                )
        }
    }

    /**
     * The sentinel gets GONE, which collapses the manager area, unlike the INVISIBLE used by the
     * other states.
     */
    private fun showManager(manager: ChartTreeNode) {
        if (manager.userUrl == "empty_parent_node_url") {
            requireView().findViewById<View>(R.id.managerView).visibility = View.GONE
        } else {
            requireView().findViewById<ChartManagerView>(R.id.managerView).bind(manager)
            requireView().findViewById<View>(R.id.managerView).setOnClickListener {
                // Tapping the manager makes them the new focus and reloads the whole chart; when
                // userInfo or its spencer_uuid is null, the tap does nothing.
                manager.userInfo?.spencer_uuid?.let {
                    uuid = it
                    showLoading()
                    loadFocusNode(getUuidUrl())
                }
            }
        }
        // Runs on both branches, so the manager loader always ends hidden.
        requireView().findViewById<ProgressBar>(R.id.managerLoader).visibility = View.INVISIBLE
    }

    /**
     * requestColleagues fills manager.children. The focus page index is its position there:
     * children [A, B, focus] give 2, null children give 0, and a missing focus gives -1, which
     * ViewPager clamps to the first page.
     */
    private fun loadColleagues(manager: ChartTreeNode, focusNode: ChartTreeNode) {

        chartViewModel.requestColleagues(manager, focusNode)
            .bindOnLifecycle(this)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { updateFocusNodeState(FocusNodeState.Loading) }
            .subscribeBy(
                onError = {
                    ServiceProvider.get(LoggingService::class.java).log(this, it)
                    updateFocusNodeState(FocusNodeState.Error(it))
                },
                onComplete = {
                    updateFocusNodeState(
                        FocusNodeState.Result(
                            manager.children,
                            manager.children?.indexOf(focusNode) ?: 0
                        )
                    )
                }
            )
    }

    /**
     * A null list empties the pager; the jump to position is made without animation.
     */
    private fun showColleagues(nodes: List<ChartTreeNode>?, position: Int) {
        ServiceProvider.get(LoggingService::class.java).log(this, "Showing colleagues")
        adapter.setNodes(
            nodes?.map { UserUrl(it.userUrl) } ?: emptyList()
        )

        requireView().findViewById<ViewPager>(R.id.pgrUsers)?.setCurrentItem(position, false)
    }

    /**
     * Sets a new focus and restarts the same load chain a manager tap uses.
     */
    fun onTeamClicked(uuid: String) {
        this.uuid = uuid
        showLoading()
        loadFocusNode(getUuidUrl())
    }

    /**
     * Drives the colleagues pager and the full-screen error view; only Error touches the manager
     * area.
     */
    private sealed class FocusNodeState {
        object Loading : FocusNodeState()
        class Error(val throwable: Throwable) : FocusNodeState()
        class Result(val colleagues: List<ChartTreeNode>?, val position: Int) : FocusNodeState()
    }

    private fun updateFocusNodeState(state: FocusNodeState) {
        when (state) {
            is FocusNodeState.Loading -> {
                adapter.setNodes(listOf(UserUrl("loading_person_viewpager")))
            }
            is FocusNodeState.Error -> {
                // A failure loading the focus or colleagues hides the team loader and the manager
                // area, then shows the error view with a retry action.
                requireView().findViewById<ProgressBar>(R.id.team_loader).visibility = View.INVISIBLE
                updateManagerState(ManagerState.FocusNodeError)
                val errorMessage = ErrorResolver.resolveError(
                    requireContext(),
                    ApiException.fromThrowable(state.throwable)
                ).apply {
                    img = -1
                }
                showErrorView(
                    requireView().findViewById<ErrorView>(R.id.error_view),
                    errorMessage, getString(R.string.core_general_retry)
                ) {
                    // Retry shows both loaders again and reloads whatever uuid is current at that
                    // moment.
                    updateManagerState(ManagerState.Loading)
                    requireView().findViewById<ProgressBar>(R.id.team_loader).visibility = View.VISIBLE
                    loadFocusNode(getUuidUrl())
                }
            }

            is FocusNodeState.Result -> {
                // Colleagues may be null, and showColleagues then shows an empty pager.
                showColleagues(state.colleagues, state.position)
            }
        }
    }

    /**
     * Visibility per state: Loading shows only the loader, FocusNodeError hides everything,
     * ManagerError shows only the refresh icon, and Result leaves the work to showManager.
     */
    sealed class ManagerState {
        object Loading : ManagerState()
        object FocusNodeError : ManagerState()
        class ManagerError(val retryListener: View.OnClickListener) : ManagerState()
        class Result(val manager: ChartTreeNode) : ManagerState()
    }

    @VisibleForTesting
    internal fun updateManagerState(state: ManagerState) {
        when (state) {
            is ManagerState.Loading -> {
                requireView().findViewById<ProgressBar>(R.id.managerLoader).visibility = View.VISIBLE
                requireView().findViewById<View>(R.id.managerView).visibility = View.INVISIBLE
                requireView().findViewById<ImageView>(R.id.managerRefresh).visibility = View.INVISIBLE
            }
            is ManagerState.FocusNodeError -> {
                requireView().findViewById<ProgressBar>(R.id.managerLoader).visibility = View.INVISIBLE
                requireView().findViewById<View>(R.id.managerView).visibility = View.INVISIBLE
                requireView().findViewById<ImageView>(R.id.managerRefresh).visibility = View.INVISIBLE
            }
            is ManagerState.ManagerError -> {
                requireView().findViewById<ProgressBar>(R.id.managerLoader).visibility = View.INVISIBLE
                requireView().findViewById<View>(R.id.managerView).visibility = View.INVISIBLE
                requireView().findViewById<ImageView>(R.id.managerRefresh).visibility = View.VISIBLE
                // The refresh icon's listener is replaced on each ManagerError, so only the latest
                // failed manager is retried.
                requireView().findViewById<ImageView>(R.id.managerRefresh).setOnClickListener(state.retryListener)
            }
            is ManagerState.Result -> {
                showManager(state.manager)
            }
        }
    }

    override val moduleAnalyticsName = "org_chart"

    override fun getScreenName() = "screen_module_orgchart_overview"
}
