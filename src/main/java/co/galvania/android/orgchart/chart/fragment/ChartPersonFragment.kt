/*
 * Shows one person card of the org chart and that person's team, keyed by a user URL taken from
 * the fragment arguments. loadUserData asks ChartViewModel for the person's info on an IO thread
 * and feeds the outcome to updatePersonState, which switches between skeleton loader, error view
 * and filled card. A filled card then starts loadTeam, whose outcome goes through updateTeamState.
 * Both requests are added to compositeDisposable, which onDestroyView disposes, and updateUserData
 * lets the parent swap the URL and reload.
 */
package co.galvania.android.orgchart.chart.fragment

import android.os.Bundle
import android.view.View
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.analytic.SpencerOrgChartAnalytics
import co.galvania.android.core.api.apiexception.ApiException
import co.galvania.android.core.app.CoreFragment
import co.galvania.android.core.error.view.ErrorResolver
import co.galvania.android.core.extensions.exhaustiveWhen
import co.galvania.android.orgchart.chart.ChartActivity
import co.galvania.android.orgchart.chart.model.ChartTreeNode
import co.galvania.android.orgchart.chart.viewmodel.ChartViewModel
import co.galvania.android.orgchart.chart.views.ChartTeamView
import com.obravia.android.spencer.organizational_chart.R
import com.squareup.picasso.Callback
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.chart_person_fragment.*
import org.koin.android.ext.android.inject

@Suppress("MagicNumber")
class ChartPersonFragment : CoreFragment(R.layout.chart_person_fragment) {

    /**
     * Starts as the argument URL and is replaced by updateUserData; the card click and error retry
     * read it when they fire, so they follow the latest URL.
     */
    private lateinit var userUrl: String

    private val chartViewModel by inject<ChartViewModel>()

    private val spencerOrgChartAnalytics: SpencerOrgChartAnalytics by inject()

    /**
     * A missing argument throws on first access, which happens in onCreate, so a fragment not
     * built through getInstance fails at creation.
     */
    private val userUrlArg by lazy {
        arguments?.getString(KEY_USER_URL)
            ?: throw IllegalStateException("No user url provided.")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        userUrl = userUrlArg
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadUserData(userUrl)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // Disposing stops pending requests from delivering results to views that no longer exist.
        if (!compositeDisposable.isDisposed) {
            compositeDisposable.dispose()
        }
    }

    fun updateUserData(nodeInfoUrl: String) {
        userUrl = nodeInfoUrl
        loadUserData(userUrl)
    }

    private fun loadUserData(userUrl: String) {
        // A URL equal to this marker only shows the loading state, and no request is made.
        if (userUrl == "loading_person_viewpager") {
            updatePersonState(PersonState.Loading)
        } else {
            // Try to get the node from the viewModel and re-use it if possible.
            val node = chartViewModel.findNodeInTreeWithUrl(userUrl) ?: ChartTreeNode(userUrl)
            // The stream only signals completion; the result is read back from node, and
            // showUserData draws nothing if node.userInfo is still null.
            chartViewModel
                .requestUserInfoForNode(node)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // Runs when subscribe is called on the main thread, so the skeleton is shown
                    // before the IO work begins.
                    updatePersonState(PersonState.Loading)
                }
                .subscribeBy(
                    onComplete = {
                        updatePersonState(PersonState.Result(node))
                    },
                    onError = {
                        ServiceProvider.get(LoggingService::class.java).log(this, it)
                        updatePersonState(PersonState.Error(it))
                    }
                ).addTo(compositeDisposable)
        }
    }

    private fun showUserData(focusNode: ChartTreeNode) {
        val userInfo = focusNode.userInfo
        // Nothing is drawn if the view is gone or the node carries no user info.
        if (view != null && userInfo != null) {
            loadProfilePicture(userInfo.profile_picture?.href)
            txt_title.text = userInfo.fullName
            txt_subtitle.text = userInfo.functionTitle

            val onClickRippleListener = View.OnClickListener {
                spencerOrgChartAnalytics.trackInteraction(
                    SpencerOrgChartAnalytics.InteractionType.CLICK
                )

                // The safe cast makes the click do nothing when the host is not a ChartActivity.
                val chartActivity = activity as? ChartActivity
                chartActivity?.openUserDetail(userUrl)
            }

            crd_person.setOnClickListener(onClickRippleListener)

            loadTeam(focusNode)
        }
    }

    /**
     * Expects focusNode.userInfo to be set; showUserData checks this before calling, and the retry
     * listener built here reuses the same node, so the !! holds on both paths.
     */
    @Suppress("UnsafeCallOnNullableType")
    internal fun loadTeam(focusNode: ChartTreeNode) {
        val userInfo = focusNode.userInfo!!

        chartViewModel.requestChildren(focusNode, userInfo, 5)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                updateTeamState(TeamState.Loading)
            }
            .subscribeBy(
                onComplete = {
                    updateTeamState(TeamState.Result(focusNode.children))
                },
                onError = {
                    ServiceProvider.get(LoggingService::class.java).log(this, it)
                    updateTeamState(
                        TeamState.TeamError(View.OnClickListener { loadTeam(focusNode) })
                    )
                }
            ).addTo(compositeDisposable)
    }

    private fun showTeam(team: List<ChartTreeNode>?) {
        (lin_team as? ChartTeamView)?.let {
            // A null or empty team hides the list with INVISIBLE, keeping its space in the layout.
            if (team?.isNotEmpty() == true) {
                it.bind(team) { teamMemberUrl ->
                    (parentFragment as? ChartFragment)?.onTeamClicked(teamMemberUrl)
                }
                it.visibility = View.VISIBLE
            } else {
                it.visibility = View.INVISIBLE
            }
            // The team spinner is hidden in both branches.
            team_loader.visibility = View.GONE
        }
    }

    private fun loadProfilePicture(link: String?) {
        // A null link leaves the image, loader and error views as they were.
        if (link != null) {
            img_error.visibility = View.GONE
            img_loader.visibility = View.VISIBLE
            img_profile.loadImage(link, object : Callback {
                override fun onSuccess() {
                    // The views may be gone by the time the image has loaded
                    if (img_loader != null && img_error != null) {
                        img_loader.visibility = View.GONE
                        img_error.visibility = View.GONE
                    }
                }

                override fun onError(e: Exception) {
                    // The views may be gone by the time the image has failed
                    if (img_error != null && img_loader != null) {
                        img_error.visibility = View.VISIBLE
                        img_loader.visibility = View.GONE
                    }
                }
            }, "get_image")
        }
    }

    private fun updatePersonState(state: PersonState) {
        when (state) {
            is PersonState.Loading -> {
                error_view.hideError()
                skeleton_loader.showLoading(true)
            }
            is PersonState.Error -> {
                skeleton_loader.showLoading(false)
                // Puts the team area into PersonError as well, so neither the team spinner nor its
                // retry button is shown under the error.
                updateTeamState(TeamState.PersonError)

                // So people can't tap other users
                crd_person.setOnClickListener(null)

                val error = ErrorResolver.resolveError(context!!, ApiException.fromThrowable(state.throwable))
                error.img = -1

                // Retry resets the team area to Loading and reloads the current userUrl; the new
                // request's Loading state then hides the error view.
                showErrorView(error_view, error, getString(R.string.core_general_retry), View.OnClickListener {
                    updateTeamState(TeamState.Loading)
                    loadUserData(userUrl)
                })
            }
            is PersonState.Result -> {
                skeleton_loader.showLoading(false)
                showUserData(state.focusNode)
            }
        }.exhaustiveWhen
    }

    internal fun updateTeamState(state: TeamState) {
        when (state) {
            // INVISIBLE rather than GONE keeps the team area's size while the spinner shows.
            TeamState.Loading -> {
                lin_team.visibility = View.INVISIBLE
                team_loader.visibility = View.VISIBLE
                team_refresh.visibility = View.INVISIBLE
            }
            // Hides all three team views, leaving only the person error visible.
            TeamState.PersonError -> {
                lin_team.visibility = View.INVISIBLE
                team_loader.visibility = View.INVISIBLE
                team_refresh.visibility = View.INVISIBLE
            }
            is TeamState.TeamError -> {
                lin_team.visibility = View.INVISIBLE
                team_loader.visibility = View.INVISIBLE
                team_refresh.visibility = View.VISIBLE
                // The listener reloads only the team for the same node, not the person.
                team_refresh.setOnClickListener(state.retryListener)
            }
            is TeamState.Result -> {
                // team_refresh is not touched here; loadTeam always sets Loading before Result,
                // and Loading has already hidden it.
                showTeam(state.team)
            }
        }.exhaustiveWhen
    }

    /**
     * PersonError covers a failed person request, while TeamError carries the retry for a failed
     * team request.
     */
    internal sealed class TeamState {
        object Loading : TeamState()
        object PersonError : TeamState()
        class TeamError(val retryListener: View.OnClickListener) : TeamState()
        class Result(val team: List<ChartTreeNode>?) : TeamState()
    }

    private sealed class PersonState {
        object Loading : PersonState()
        class Error(val throwable: Throwable) : PersonState()
        class Result(val focusNode: ChartTreeNode) : PersonState()
    }

    override val moduleAnalyticsName: String
        get() = "org_chart"

    override fun getScreenName(): String = "screen_module_orgchart_overview"

    override val useDefaultTracker: Boolean
        get() = false

    /**
     * Read from the arguments on each access and throws if the fragment has no arguments.
     */
    val position: Int
        get() = arguments!!.getInt(KEY_POSITION)

    companion object {

        private const val KEY_USER_URL = "userUrl"

        private const val KEY_POSITION = "itemPosition"

        // Sets both arguments that userUrlArg and position read.
        fun getInstance(userInfoUrl: String, position: Int): ChartPersonFragment {
            val instance = ChartPersonFragment()
            instance.arguments = Bundle().apply {
                putString(KEY_USER_URL, userInfoUrl)
                putInt(KEY_POSITION, position)
            }
            return instance
        }
    }
}
