/*
 * Shows one day's schedule for the current user's team as a list. The date arrives as JSON in the
 * fragment arguments, and loadData asks the planning provider for that single day's general and
 * absence calendars. onSchedulesReceived then sorts the results into list rows with dividers.
 * Loading starts from onViewCreated or setUserVisibleHint, whichever runs once the view exists and
 * the fragment is visible while the adapter's collection is still null, so that null collection
 * acts as the "not loaded yet" flag. Tapping a row opens that user's detail screen when the user
 * has a non-blank uuid.
 */
package co.galvania.android.team.overview.views

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.selrania.android.kotlin.join
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.app.CoreFragment
import co.galvania.android.core.components.ComponentLibrary
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.components.list.divider.DividerModel
import co.galvania.android.core.components.skeleton.SkeletonViewGroup
import co.galvania.android.core.data.collection.MultiTypeBindableRecyclerViewAdapter
import co.galvania.android.core.error.view.ErrorView
import co.galvania.android.core.extensions.plusAssign
import co.galvania.android.core.module.modulessupport.planning.CalendarType
import co.galvania.android.core.module.modulessupport.planning.PlanningModel
import co.galvania.android.core.rx.bindOnLifecycle
import co.galvania.android.core.user.detail.UserDetailActivity
import co.galvania.android.core.user.planning.IPlanningProvider
import co.galvania.android.core.utils.SpencerDateTimeFormat
import co.galvania.android.team.R
import co.galvania.android.team.components.TeamScheduleListItemModel
import com.obravia.android.spencer.core.user.UserProvider
import com.obravia.android.spencer.core.utils.GsonParser
import com.obravia.android.spencer.core.view.EmptyView
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import org.joda.time.DateTime
import org.koin.android.ext.android.inject

class TeamDetailFragment : CoreFragment(R.layout.team_detail_fragment) {

    private val planningProvider: IPlanningProvider by inject()
    private val userProvider: UserProvider by inject()

    private lateinit var adapter: MultiTypeBindableRecyclerViewAdapter<ComponentModel>

    /**
     * Parsed once, on first access, from the JSON that create writes with the same GsonParser. If
     * the argument is missing or parsing fails, the error is logged and the final !! throws, so
     * the fragment must be built through create.
     */
    val date: DateTime by lazy {
        val parser = GsonParser.getSingleton()
        val json = arguments!!.getString(KEY_DATE)
        var parsed: DateTime? = null
        if (json != null) {
            try {
                parsed = parser.gson.fromJson<DateTime>(json, object : TypeToken<DateTime>() {}.type)
            } catch (e: Exception) {
                ServiceProvider.get(LoggingService::class.java).log(parser, e)
            }
        }
        parsed!!
    }
    /**
     * Read from the arguments on first access; Bundle.getInt gives 0 when the key is absent.
     */
    val position: Int by lazy { arguments!!.getInt(KEY_POSITION) }

    override fun getScreenName(): String = "screen_module_my_team_overview"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initRecyclerView()

        requireView().findViewById<NoveTextView>(R.id.txt_date).text = SpencerDateTimeFormat.print(date)

        // adapter.collection stays null until a result or an error sets it, so recreating the view
        // after data has loaded does not fetch again.
        if (userVisibleHint && adapter.collection == null) {
            loadData()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // setUserVisibleHint can run before the view exists; when view is null the check stops
        // before reading the lateinit adapter, which would otherwise throw.
        if (view?.findViewById<RecyclerView>(R.id.lst_team) != null && isVisibleToUser && adapter.collection == null){
            loadData()
        }
    }

    private fun initRecyclerView() {
        // Adds the schedule row layout to the shared component types so the adapter can bind
        // TeamScheduleListItemModel rows.
        val supportedTypes = ComponentLibrary.getAllTypes() + Pair(R.layout.team_schedule_list_item_view, TeamScheduleListItemModel::class.java)
        adapter = MultiTypeBindableRecyclerViewAdapter(requireContext(), supportedTypes, null)
        adapter.itemClickListener = { _, position -> openItem(position) }

        requireView().findViewById<RecyclerView>(R.id.lst_team).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.lst_team).layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    fun loadData() {
        // The same date is passed as both start and end, so exactly one day is requested; the
        // subscription is held in compositeDisposable.
        compositeDisposable += planningProvider.getPlanningFollowingCalendar(
            userProvider.getUuid(),
            date,
            date,
            listOf(CalendarType.GENERAL, CalendarType.ABSENCES)
        )
            .map { it.data }
            .bindOnLifecycle(this)
            .doOnSubscribe {
                // Resets the loading, error and empty views before every request, including
                // retries started from the error view's click listener.
                showLoadingView(requireView().findViewById<SkeletonViewGroup>(R.id.loading_view), true)
                requireView().findViewById<ErrorView>(R.id.error_view).hideError()
                requireView().findViewById<EmptyView>(R.id.empty_view).hide()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                // doFinally can run after the view is gone, where requireView would throw, so the
                // loader is hidden only while the view still exists.
                if (view?.findViewById<SkeletonViewGroup>(R.id.loading_view) != null)
                    showLoadingView(requireView().findViewById<SkeletonViewGroup>(R.id.loading_view), false)
            }
            .subscribe({ followingModels ->
                ServiceProvider.get(LoggingService::class.java).log(this, followingModels)
                onSchedulesReceived(followingModels)
            }, { error ->
                showError(
                    requireView().findViewById<ErrorView>(R.id.error_view),
                    error,
                    View.OnClickListener { loadData() }
                )
                // An empty list marks the data as loaded, so later visibility changes do not
                // retry; only the error view's click calls loadData again.
                adapter.collection = listOf()

                ServiceProvider.get(LoggingService::class.java).log(this, error)
            }, {
                // When the stream completes without setting any rows, the empty view is shown
                // instead of a blank list.
                if (adapter.collection.isNullOrEmpty()) {
                    requireView().findViewById<EmptyView>(R.id.empty_view).show()
                }
            })
    }

    /**
     * compareBy puts false before true and null before non-null. For example, with A absent, B
     * working and C neither, the keys are (false, …), (true, false) and (true, true), giving the
     * order A, B, C.
     */
    private fun onSchedulesReceived(followingModels: List<PlanningModel>) {
        // Absent members first, then working ones, then by last and first name
        val teamScheduleItems = followingModels
            .sortedWith(
                compareBy(
                    { it.days.firstOrNull()?.absences.isNullOrEmpty() },
                    { it.days.firstOrNull()?.general?.isWorkingDay != true },
                    { it.user?.lastname?.toLowerCase() },
                    { it.user?.firstname?.toLowerCase() }
                )
            )
            .mapNotNull { model ->
                model.user?.let { user ->
                    TeamScheduleListItemModel(user, model.days).apply {
                        // Models without a user are dropped by mapNotNull; the PlanningModel is
                        // kept as datamodel so openItem can read it back.
                        datamodel = model
                        // Only rows whose user has a non-blank uuid become clickable.
                        if (user.spencer_uuid.isNotBlank()) {
                            isEnabled = IsEnabled.ENABLED_WITH_CLICK
                        }
                    }
                }
            }

        adapter.collection = join(
            teamScheduleItems,
            DividerModel(72f)
        )
        // The whole collection is replaced, so every row is redrawn.
        adapter.notifyDataSetChanged()
    }

    private fun openItem(position: Int) {
        // The position counts divider rows as well, so any row whose datamodel is not a
        // PlanningModel is ignored.
        val datamodel = adapter.collection?.get(position)?.datamodel
        if (datamodel is PlanningModel) {
            // Starts the detail activity only when the uuid is non-blank and the fragment still
            // has a context.
            datamodel.user?.let {
                (it.spencer_uuid?.takeIf(String::isNotBlank)?.let { uuid ->
                    context?.let { context ->
                        context.startActivity(
                            UserDetailActivity.createIntent(
                                context,
                                uuid
                            )
                        )
                    }
                })
            }
        }
    }

    companion object {
        const val KEY_DATE = "DATE"
        const val KEY_POSITION = "POSITION"

        @JvmStatic
        fun create(date: DateTime, position: Int): TeamDetailFragment {
            val fragment = TeamDetailFragment()

            fragment.arguments = Bundle().apply {
                // The date is stored as a JSON string and decoded by the lazy date property on
                // first use.
                putString(KEY_DATE, GsonParser.getSingleton().GsonDataToString(date))
                putInt(KEY_POSITION, position)
            }

            return fragment
        }
    }

}
