/*
 * Hosts the org chart for one person: createIntent puts a uuid and a path into the intent, and
 * onCreate reads both, puts a ChartFragment for that uuid in the main container, then acts on the
 * path. openUserDetail takes a node URL and stacks a sliding UserDetailFragment in a second
 * container. A back press goes to that detail fragment first and finishes the activity only when
 * no detail is showing. The Handler and the disposables list hold pending work that onStop
 * cancels, and onDestroy clears the shared chart view model.
 */
package co.galvania.android.orgchart.chart

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.transition.Slide

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.analytics.TimeKeeper
import co.galvania.android.core.api.ApiUtils
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.user.detail.UserDetailFragment
import co.galvania.android.core.user.detail.search.IUserSearchProvider
import co.galvania.android.orgchart.chart.fragment.ChartFragment
import co.galvania.android.orgchart.chart.viewmodel.ChartViewModel

import com.obravia.android.spencer.organizational_chart.R

import io.reactivex.disposables.Disposable

import org.koin.android.ext.android.inject

/**
 * Activity to display the org chart.
 */
class ChartActivity : CoreActivity() {

    private val chartViewModel: ChartViewModel by inject()
    private val timeKeeper: TimeKeeper by inject()
    private val userSearchProvider: IUserSearchProvider by inject()

    /**
     * Read on first access, inside loadData during onCreate, so an activity started without this
     * extra throws there.
     */
    private val uuid by lazy { intent?.getStringExtra(KEY_SPENCER_UUID) ?: throw IllegalStateException("No Spencer uuid provided.") }
    private val path by lazy { intent?.getStringExtra(KEY_PATH) ?: throw IllegalStateException("No path provided.") }
    private var handler: Handler = Handler()
    /**
     * Holds the runnable from openSearch so that onStop can remove it from the handler before it
     * runs.
     */
    private var currentRunnable: Runnable? = null
    private val disposables = mutableListOf<Disposable>()

    companion object {

        private val KEY_SPENCER_UUID = "spencerUUID"
        private val KEY_PATH = "path"

        // path defaults to "overview"; loadData also handles "search_colleague", and any other
        // value is only logged.
        fun createIntent(context: Context, uuid: String? = null, path: String = "overview"): Intent {
            val intent = Intent(context, ChartActivity::class.java)
            // Falls back to the current user when no uuid is given
            intent.putExtra(KEY_SPENCER_UUID, uuid ?: ApiUtils.userProvider.getUuid())
            intent.putExtra(KEY_PATH, path)
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.chart_activity)
        // Starts the KEY_CHART_TIME timer on every creation, recreations included.
        timeKeeper.addTimer(KEY_CHART_TIME)
        loadData()
    }

    private fun loadData() {
        val uuid = this.uuid
        val path = this.path
        // replace rather than add, so a recreated activity still ends with a single chart fragment
        // in the container.
        supportFragmentManager.beginTransaction().replace(R.id.frm_container, ChartFragment.getInstance(uuid)).commit()
        when (path) {
            "overview" -> ServiceProvider.get(LoggingService::class.java).log(this, "opening chart overview")
            "search_colleague" -> openSearch()
            else -> ServiceProvider.get(LoggingService::class.java).log(this, "Path not found")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        chartViewModel.clean()
    }

    override fun onStop() {
        disposables.forEach { it.dispose() }
        disposables.clear()

        // If the activity stops within 800 ms of openSearch, the search screen is never launched.
        currentRunnable?.let { handler.removeCallbacks(it) }

        super.onStop()
    }

    fun openUserDetail(currentNodeUrl: String) {
        var userDetailFragment : UserDetailFragment
        val currentNode = chartViewModel.findNodeInTreeWithUrl(currentNodeUrl)
        // Builds from the node's userInfo when the view model finds a node with that info;
        // otherwise the fragment is built from the URL alone.
        userDetailFragment = currentNode?.userInfo?.let {
            UserDetailFragment.FragmentFactory.create(it)
        } ?: UserDetailFragment.FragmentFactory.create(currentNodeUrl)

        // Closing removes whatever fragment is in the detail container at that moment.
        userDetailFragment.closeListener = {
            supportFragmentManager.findFragmentById(R.id.frm_detail_container)?.let {
                supportFragmentManager.beginTransaction().remove(it).commit()
            }
        }

        userDetailFragment.enterTransition = Slide()
        userDetailFragment.exitTransition = Slide()
        userDetailFragment.returnTransition = Slide()

        // Each open pushes a "detail" back stack entry, although onBackPressed removes the
        // fragment with a plain transaction.
        supportFragmentManager.beginTransaction().replace(R.id.frm_detail_container, userDetailFragment).addToBackStack("detail").commit()
    }

    private fun openSearch() {

        currentRunnable = Runnable {
            val intent = userSearchProvider.createSearchDetailIntent(this@ChartActivity, "", "org_chart")
            startActivityForResult(intent, SEARCH_REQUEST)
        }
        // The launch waits 800 ms, and its result comes back under request code SEARCH_REQUEST.
        currentRunnable?.let { handler.postDelayed(it, 800) }
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.frm_detail_container) as? UserDetailFragment
        // Only an added detail fragment that is not being removed or detached receives the back
        // press.
        if (fragment != null && !fragment.isRemoving && !fragment.isDetached && fragment.isAdded) {
            // A false return means the fragment did not handle back itself, so it is removed.
            if (!fragment.onBackPressed()) {
                supportFragmentManager.beginTransaction().remove(fragment).commit()
            }
        } else {
            finish()
        }
    }

    override val moduleAnalyticsName: String
        get() = "org_chart"

    override fun getScreenName(): String? {
        return "screen_module_orgchart_overview"
    }

    override val useDefaultTracker: Boolean
        get() = false
}
