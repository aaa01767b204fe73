/*
 * Shows the user's current and upcoming absences for one absence type group, sorted into sections
 * by state, with a balance footer and links to the request, calendar, balance and detail screens.
 * onCreate sets up the list, empty view, toolbar, listeners and footer visibility, and onStart
 * reloads the absences and the balance each time the screen becomes visible. refreshAbsences
 * combines the user's absence periods with non-working days into period groups. onAbsencesReceived
 * turns those groups into component models in the adapterItems list, which the adapter reads
 * directly. refreshBalance moves the footer through the BalanceFooterState values using the
 * updateState extension. The screen's settings come from the intent extras written by create and
 * from the module's custom configuration, looked up by the config id.
 */
package co.galvania.android.absence.overview

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.annotation.VisibleForTesting
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import co.selrania.android.kotlin.getString
import co.selrania.android.kotlin.onClick
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.absences.R
import co.galvania.android.absence.AbsenceModule
import co.galvania.android.absence.AbsenceProviderV2
import co.galvania.android.absence.AbsenceTypeProvider
import co.galvania.android.absence.api.responsev2.ApprovalType
import co.galvania.android.absence.approval.AbsenceApprovalProvider
import co.galvania.android.absence.approval.ApproveDetailActivity
import co.galvania.android.absence.approval.ApproveOverviewActivity
import co.galvania.android.absence.balance.AbsenceBalanceActivity
import co.galvania.android.absence.detail.AbsencePeriodGroupDetailActivity
import co.galvania.android.absence.model.AbsenceNoneWorkingPeriod
import co.galvania.android.absence.model.AbsencePeriod
import co.galvania.android.absence.model.AbsencePeriodGroup
import co.galvania.android.absence.model.AbsencePeriodShift
import co.galvania.android.absence.model.AbsenceState
import co.galvania.android.absence.model.range.AbsencePeriodRangeSet
import co.galvania.android.absence.modelv2.AbsenceApprovalModel
import co.galvania.android.absence.modelv2.AbsenceTypeGroupBalance
import co.galvania.android.absence.request.RequestAbsenceModalActivity
import co.galvania.android.core.analytics.TimeKeeper
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.components.ComponentLibrary
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.components.list.avatar.model.AvatarUserModel
import co.galvania.android.core.components.list.avatar.twoline.AvatarTwoLineModel
import co.galvania.android.core.components.list.divider.DividerModel
import co.galvania.android.core.components.list.footers.FooterActionModel
import co.galvania.android.core.components.list.footers.FooterActionView
import co.galvania.android.core.components.list.header.pageheader.PageHeaderAvatarModel
import co.galvania.android.core.components.list.header.subheader.SubHeader
import co.galvania.android.core.components.list.twoline.normal.TwoLineListitemModel
import co.galvania.android.core.data.collection.MultiTypeBindableRecyclerViewAdapter
import co.galvania.android.core.extensions.plusAssign
import co.galvania.android.core.module.ModuleConfig
import co.galvania.android.core.module.ModuleManager
import co.galvania.android.core.rx.bindOnLifecycle
import co.galvania.android.core.utils.isAfterOrEqual
import co.galvania.android.core.view.ImageView.ImageViewSource
import co.galvania.android.core.view.ImageView.ImageViewStyle
import com.obravia.android.spencer.core.user.UserProvider
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import kotlinx.android.synthetic.main.absences_overview_activity.*
import org.joda.time.DateTime
import org.koin.android.ext.android.inject

class AbsencesOverViewActivity : CoreActivity() {

    // region Private properties

    private val absenceProvider: AbsenceProviderV2 by inject()
    private val absenceTypeProvider: AbsenceTypeProvider by inject()
    private val absenceApprovalProvider: AbsenceApprovalProvider by inject()
    private val userProvider: UserProvider by inject()
    private val moduleManager: ModuleManager by inject()
    private val timeKeeper: TimeKeeper by inject()

    /**
     * Null when no AbsenceModule is found or it has no config, which makes every value derived
     * from it null as well.
     */
    private val moduleConfig: ModuleConfig? by lazy { moduleManager.findModule(AbsenceModule::class.java)?.getConfig() }

    /**
     * Walks custom_configuration["supported_absence_type_groups"][absenceTypeGroupConfigId]. The
     * result is null if any level is missing or if the outer value is not a map.
     */
    private val moduleVariationConfig: Map<String, Any>? by lazy {
        (moduleConfig?.data?.custom_configuration
            ?.get("supported_absence_type_groups") as? Map<*, *>)
            ?.get(absenceTypeGroupConfigId) as Map<String, Any>?
    }

    /**
     * Throws if the group's config has no String "translation_prefix". Because loadEmpty and
     * loadToolbar read this value during onCreate, a missing prefix stops the screen while it is
     * being created.
     */
    private val translationPrefix: String by lazy {
        moduleVariationConfig?.get("translation_prefix") as? String
            ?: throw IllegalStateException("Supported absence type groups in the module config should have a translation prefix.")
    }

    /**
     * A missing extra becomes an empty string, not null, so the provider calls below always
     * receive a non-null id.
     */
    private val absenceTypeGroupId: String by lazy { intent.getStringExtra(KEY_ABSENCE_TYPE_GROUP_ID) ?: "" }

    private val absenceTypeGroupConfigId: String by lazy { intent.getStringExtra(KEY_ABSENCE_TYPE_GROUP_CONFIG_ID) ?: "" }

    /**
     * The adapter is given this same list. Rows are changed here in place and then announced with
     * notifyDataSetChanged, so the list must only be changed on the main thread.
     */
    private val adapterItems = ArrayList<ComponentModel>(10)

    /**
     * Assigned in initRecyclerView. loadListeners and the refresh methods use it, so
     * initRecyclerView has to run before them.
     */
    private lateinit var adapter: MultiTypeBindableRecyclerViewAdapter<ComponentModel>

    // endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The synthetic view references used by the helpers below only resolve after the layout is
        // set.
        setContentView(R.layout.absences_overview_activity)

        // Must come before loadListeners, which attaches the item click listener to the adapter
        // created here.
        initRecyclerView()
        loadEmpty()
        loadToolbar()
        loadListeners()
        loadBalanceBar()
    }

    override fun onStart() {
        super.onStart()

        // Both loads run on every onStart, so the data is fresh after the user returns from the
        // request, detail or balance screens.
        refreshAbsences()
        refreshBalance()
    }

    // region Load UI

    private fun initRecyclerView() {
        adapter = MultiTypeBindableRecyclerViewAdapter(this, ComponentLibrary.getAllTypes(), adapterItems)
        lst_items.run {
            // Inside run, a bare adapter would mean the RecyclerView's own property, so the
            // activity's field is named explicitly.
            adapter = this@AbsencesOverViewActivity.adapter
            layoutManager = LinearLayoutManager(context)
        }
    }

    private fun loadToolbar() {
        // Resource keys are built from the prefix. For example, prefix "p" looks up
        // "p_menu_item_overview".
        txt_title.text = getString("${translationPrefix}_menu_item_overview")
        toolbar.inflateMenu(R.menu.absence_overview_menu, R.color.neutral_6) }

    private fun loadEmpty() {
        // If the lookup returns null, the raw key is shown instead, so a missing translation
        // appears as its key rather than as blank text.
        empty.updateTitle(getString("${translationPrefix}_overview_empty_title") ?: "${translationPrefix}_overview_empty_title")
        empty.updateSubtitle(getString("${translationPrefix}_overview_empty_subtitle") ?: "${translationPrefix}_overview_empty_subtitle")
    }

    private fun loadListeners() {
        // Returns true (consumed) only for the calendar item. Every other menu item returns false
        // and goes on to default handling.
        toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.btn_calender -> {
                    openCalendar()
                    true
                }

                else -> false
            }
        }

        // The adapter position is passed to openItem, which finds the row's model again through
        // adapter.collection.
        adapter.setItemClickListener { _, i ->
            openItem(i)
        }

        fab_add.onClick {
            startActivity(RequestAbsenceModalActivity.create(this, absenceTypeGroupId))
        }
    }

    private fun loadBalanceBar() {
        // Checked only once at creation. refreshBalance can still hide the footer later through
        // the Empty state.
        footer.isVisible = shouldShowBalanceBar()
    }

    // endregion

    // region Interaction methods

    private fun openCalendar() {
        startActivity(AbsenceCalendarOverviewActivity.create(this, moduleVariationConfig))
    }

    @VisibleForTesting
    fun openBalanceDetail() {
        // Taps are ignored while the balance is still loading. The cast assumes the footer view is
        // a FooterActionView.
        if (!(footer as FooterActionView).isLoading()) {
            startActivity(AbsenceBalanceActivity.create(this, absenceTypeGroupId, moduleVariationConfig))
        }
    }

    // endregion

    // region Refresh methods

    @VisibleForTesting
    fun refreshAbsences() {
        // zip waits for one emission from each source and combines each pair into period groups.
        // If either source fails, the whole stream fails and goes to the error branch.
        compositeDisposable += Observable.zip<List<AbsencePeriod>, List<AbsenceNoneWorkingPeriod>, List<AbsencePeriodGroup>>(
            absenceProvider.getUserAbsencePeriods(
                filter = null,
                absenceTypeGroupId = absenceTypeGroupId
            ),
            absenceProvider.fetchNonWorkingDays(userProvider.user),
            BiFunction { userAbsences, nonWorkingDays ->
                AbsencePeriodRangeSet(userAbsences, nonWorkingDays).computeAbsenceGroups(emptyList(), false)
            }
        )
            .bindOnLifecycle(this)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // Any earlier error is cleared before the skeleton is shown, so a retry starts
                // from the loading state.
                error_view.hideError()
                loading_skeleton.showLoading(true)
                // The timer started here is read and removed in doOnTerminate under the same key.
                timeKeeper.addTimer(KEY_LOADING_TIME)
            }
            .doOnTerminate {
                // doOnTerminate runs after both success and error, so the skeleton is hidden in
                // either case. The measured interval is read and thrown away.
                timeKeeper.getIntervalAndRemove(KEY_LOADING_TIME)
                loading_skeleton.showLoading(false)
            }
            .subscribe({
                // Cleared before rebuilding, so repeated onStart loads replace the rows instead of
                // adding duplicates.
                adapterItems.clear()
                onAbsencesReceived(it)
            }, {
                // The retry action calls this method again, which repeats the same subscribe
                // steps.
                showError(error_view, it, View.OnClickListener {
                    refreshAbsences()
                })
                ServiceProvider.get(LoggingService::class.java).log(this, it)
            })
    }

    /**
     * Builds the list one section per state: a subheader, one row per group, and then a divider
     * unless it is the last section. Groups that ended before today are dropped. Both dates are
     * cut to the start of the day, so a group ending at 09:00 today still appears at 17:00.
     */
    private fun onAbsencesReceived(absences: List<AbsencePeriodGroup>) {
        // filter out previous absences
        val absencePeriodGroups = absences.filter { it.end.withTimeAtStartOfDay().isAfterOrEqual(DateTime.now().withTimeAtStartOfDay()) }

        // groupBy keeps the groups in their original order within each state, and the sections are
        // then ordered by each state's sortPriority.
        val groupedAbsencesPeriodGroups = absencePeriodGroups.groupBy { it.state }

        groupedAbsencesPeriodGroups.keys.sortedBy { it.sortPriority }.forEachIndexed { index, absenceState ->
            adapterItems.add(generateSubHeader(absenceState))

            // The row title formats one AbsencePeriod made from the group's first period id, first
            // absence type and first approver, if there is one. This means periods and
            // absenceTypes must not be empty, because first() throws otherwise.
            groupedAbsencesPeriodGroups.getValue(absenceState).forEach { absencePeriodGroup ->
                TwoLineListitemModel(
                    absenceProvider.formatPeriodRange(
                        AbsencePeriod(
                            id = absencePeriodGroup.periods.first().id,
                            absenceType = absencePeriodGroup.absenceTypes.first(),
                            start = absencePeriodGroup.start,
                            end = absencePeriodGroup.end,
                            state = absencePeriodGroup.state,
                            description = absencePeriodGroup.description,
                            feedback = absencePeriodGroup.feedback,
                            shift = absencePeriodGroup.shift,
                            priority = absencePeriodGroup.priority,
                            approver = absencePeriodGroup.approvers.firstOrNull(),
                            requester = absencePeriodGroup.requester,
                            totalDays = absencePeriodGroup.totalDays,
                            totalHours = absencePeriodGroup.totalHours
                        )
                    ),
                    formatSubtitle(absencePeriodGroup),
                    null,
                    ImageViewSource(ImageViewStyle(R.drawable.ico_chevron, R.color.neutral_5))
                ).apply {
                    // Storing the group here is how openItem recognises this row as an absence and
                    // opens its detail screen.
                    datamodel = absencePeriodGroup
                    isEnabled = IsEnabled.ENABLED_WITH_CLICK
                }.let {
                    adapterItems.add(it)
                }
            }

            // For example, with three states, dividers are added after sections 0 and 1 but not
            // after section 2.
            if (index < groupedAbsencesPeriodGroups.keys.size - 1) {
                adapterItems.add(DividerModel(0f, 8f, 8f))
            }
        }

        // A full refresh is needed because the whole list was rebuilt.
        adapter.notifyDataSetChanged()

        // Run after the rebuild, so the empty view follows the new item count.
        checkEmptyState()
    }

    private fun generateSubHeader(absenceState: AbsenceState): SubHeader {
        // Each state maps to a fixed section title resource. Unlike the toolbar and empty texts,
        // these titles do not use translationPrefix.
        val sectionTitle = when (absenceState) {
            is AbsenceState.PendingRequest -> R.string.module_absences_absence_section_state_pending_request
            is AbsenceState.PendingCancel -> R.string.module_absences_absence_section_state_pending_cancellation
            is AbsenceState.Approved -> R.string.module_absences_absence_section_state_approved
            is AbsenceState.RejectedRequest -> R.string.module_absences_absence_section_state_rejected_request
            is AbsenceState.RejectedCancellation -> R.string.module_absences_absence_section_state_rejected_cancellation
            is AbsenceState.Canceled -> R.string.module_absences_absence_section_state_cancelled
            is AbsenceState.Unknown -> R.string.module_absences_absence_section_state_unknown
        }
        val title = getString(sectionTitle)
        return SubHeader(title)
    }

    @VisibleForTesting
    fun refreshBalance() {
        // When the balance is not shown, no request is made and the footer stays as loadBalanceBar
        // left it.
        if (shouldShowBalanceBar()) {
            val balanceFooter = footer as FooterActionView

            compositeDisposable += absenceTypeProvider.getAbsenceTypeGroupBalance(absenceTypeGroupId)
                .bindOnLifecycle(this)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { balanceFooter.updateState(BalanceFooterState.Loading(), null) }
                .subscribe({ balance ->
                    if (balance.days == null && balance.hours == null)
                        balanceFooter.updateState(BalanceFooterState.Empty(), null)
                    else
                        balanceFooter.updateState(BalanceFooterState.Success(balance), View.OnClickListener { openBalanceDetail() })
                }, {
                    // In the error state, tapping the footer runs the whole balance load again.
                    balanceFooter.updateState(BalanceFooterState.Error(it), View.OnClickListener { refreshBalance() })
                    ServiceProvider.get(LoggingService::class.java).log(this, it)
                })
        }
    }

    private fun generateRequestsHeader(pendingRequests: List<AbsenceApprovalModel>, state: AbsenceState): PageHeaderAvatarModel {
        val uniqueations = pendingRequests.distinctBy { it.requester.getFullName() }

        val listOfRequests = uniqueations.map {
            AvatarTwoLineModel(
                AvatarUserModel.normal(it.requester),
                it.requester.getFullName(),
                absenceApprovalProvider.formatPeriodString(
                    ctx = this,
                    period = it.absencePeriod
                ),
                null,
                null
            ).apply { datamodel = it.state }
        }.toMutableList()
        // add dummy header item so we force the header to grow into the extended version
        if (pendingRequests.size > 1 && listOfRequests.size == 1) listOfRequests.add(AvatarTwoLineModel(null, "", null, null, null))

        val headertext = generateHeaderTitle(state, pendingRequests.size) ?: ""

        return PageHeaderAvatarModel(listOfRequests, headertext, ImageViewStyle(R.drawable.ico_chevron, R.color.icons))
            .apply { datamodel = pendingRequests }
    }

    private fun generateHeaderTitle(state: AbsenceState, requestCount: Int): String? {
        return when (state) {
            is AbsenceState.PendingRequest -> {
                if (requestCount == 1)
                    "$requestCount ${getString("${translationPrefix}_overview_pending_approval_title") ?: "${translationPrefix}_overview_pending_approval_title"}"
                else
                    "$requestCount ${getString("${translationPrefix}_overview_pending_approvals_title") ?: "${translationPrefix}_overview_pending_approvals_title"}"
            }
            is AbsenceState.PendingCancel -> {
                if (requestCount == 1)
                    "$requestCount ${getString("${translationPrefix}_overview_pending_cancellation_title") ?: "${translationPrefix}_overview_pending_cancellation_title"}"
                else
                    "$requestCount ${getString("${translationPrefix}_overview_pending_cancellations_title") ?: "${translationPrefix}_overview_pending_cancellations_title"}"
            }
            else -> null
        }
    }

    private fun openApprovalOverview(approvalType: ApprovalType) {
        // The approval screens receive translationPrefix and the group id so they can use the same
        // texts and data scope as this screen.
        startActivity(ApproveOverviewActivity.create(this, translationPrefix, absenceTypeGroupId, approvalType))
    }

    private fun openApprovalDetail(id: String, fullName: String, type: ApprovalType) {
        startActivity(ApproveDetailActivity.create(this, absenceTypeGroupId, id, fullName, type))
    }

    /**
     * Chooses where to go based on the row's datamodel. An AbsencePeriodGroup opens its detail
     * screen, and an ArrayList is handled as approval requests. Subheaders and dividers carry
     * neither, so tapping them does nothing.
     */
    private fun openItem(pos: Int) {
        val model = adapter.collection?.get(pos)
        if (model?.datamodel is AbsencePeriodGroup) {
            startActivity(AbsencePeriodGroupDetailActivity.create(this, model.datamodel as AbsencePeriodGroup, absenceTypeGroupId, moduleVariationConfig))
        } else if (model?.datamodel is ArrayList<*>) {
            // The safe cast checks only the list type, not its elements, so the elements are
            // assumed to be AbsenceApprovalModel.
            val approvalList = (model.datamodel as? List<AbsenceApprovalModel>)
            approvalList?.let { list ->
                when (list.first().type) {
                    // Only unexpected types are logged. Navigation below still happens whatever
                    // the type is.
                    ApprovalType.ABSENCE_PERIOD_REQUEST, ApprovalType.ABSENCE_PERIOD_CANCELLATION -> {
                        // known approval types need no extra handling
                    }

                    else -> ServiceProvider.get(LoggingService::class.java).log(this, "Unknown state clicked")
                }

                // Several requests open the overview, filtered by the first request's type. A
                // single request opens its own detail screen.
                if (list.size > 1) {
                    openApprovalOverview(list.first().type)
                } else if (list.size == 1) {
                    openApprovalDetail(list.first().id, list.first().requester.getFullName(), list.first().type)
                }
            }
        }
    }

    private fun checkEmptyState() {
        // itemCount includes subheaders and dividers, but those are only added when at least one
        // group is shown, so zero means no upcoming absences.
        if (adapter.itemCount == 0) {
            empty.show()
        } else {
            empty.hide()
        }
    }

    // endregion

    sealed class BalanceFooterState {
        /**
         * Each state has its own footer look. Success carries the balance to show and Error
         * carries the failure.
         */
        class Loading: BalanceFooterState()
        class Success(val balance: AbsenceTypeGroupBalance): BalanceFooterState()
        class Error(val throwable: Throwable): BalanceFooterState()
        class Empty: BalanceFooterState()
    }

    @VisibleForTesting
    fun FooterActionView.updateState(state: BalanceFooterState, clickListener: View.OnClickListener?) {
        when (state) {
            is BalanceFooterState.Loading -> {
                this.isVisible = true
                // Loading shows the general loading title. openBalanceDetail checks this loading
                // flag before it navigates.
                this.showloading(true)
                val model = FooterActionModel(title = getString(R.string.core_general_loading), iconRight = ImageViewSource.icon(R.drawable.ico_chevron))
                this.bind(model)
            }
            is BalanceFooterState.Success -> {
                this.isVisible = true
                this.showloading(false)
                // A null value counts as 0 when choosing the template and when formatting.
                val days = state.balance.days ?: 0f
                val hours = state.balance.hours ?: 0f

                // Picks a template: days-only when days > 0 and hours are 0, hours-only when days
                // are 0 and hours > 0, and the combined template otherwise. For example, days 3
                // and hours 0 gives the days-only template, while 0 and 0 gives the combined one.
                var stringResId = R.string.module_absences_overview_balance_summary
                if (days > 0f && hours == 0f) stringResId = R.string.module_absences_overview_balance_summary_days
                if (days == 0f && hours > 0f) stringResId = R.string.module_absences_overview_balance_summary_hours

                // Both placeholders are always replaced. A template without one of them is simply
                // left unchanged for that value.
                val text = getString(stringResId).replace("{{days}}", absenceProvider.formatDaysToString(this@AbsencesOverViewActivity, days))
                    .replace("{{hours}}", absenceProvider.formatHoursToString(this@AbsencesOverViewActivity, hours))

                val model = FooterActionModel(title = text, iconRight = ImageViewSource(ImageViewStyle(R.drawable.ico_chevron)))
                this.bind(model)
            }
            is BalanceFooterState.Error -> {
                this.isVisible = true
                this.showloading(false)

                // The refresh icon matches the retry listener that refreshBalance attaches in the
                // error state.
                val model = FooterActionModel(title = getString(R.string.module_absences_balance_loading_error), iconRight = ImageViewSource(ImageViewStyle(R.drawable.ico_refresh, R.color.global_1)))
                this.bind(model)
            }
            is BalanceFooterState.Empty -> {
                // Hides the footer even though loadBalanceBar made it visible. A later Loading
                // state makes it visible again.
                this.isVisible = false
            }
        }

        this.setOnClickListener(clickListener)
    }

    private fun formatSubtitle(absencePeriodGroup: AbsencePeriodGroup): CharSequence {
        // For a PARTIAL shift the subtitle starts with the time range, and for any other shift it
        // starts with the saldo text. A non-empty description is then added after " - ", for
        // example "<saldo> - Trip".
        val sb = StringBuilder()

        val isTimeAbsence = absencePeriodGroup.shift == AbsencePeriodShift.PARTIAL
        if (isTimeAbsence) {
            val timeRange = absenceProvider.formatTimeRange(this, absencePeriodGroup.start, absencePeriodGroup.end)
            sb.append(timeRange)
        } else {
            sb.append(absenceProvider.formatSaldo(this, absencePeriodGroup, true))
        }
        val description = absencePeriodGroup.description
        if (!description.isNullOrEmpty()) {
            sb.append(" - ")
            sb.append(description)
        }

        return sb.toString()
    }

    private fun shouldShowBalanceBar(): Boolean {
        // The same check decides the footer's initial visibility and whether refreshBalance makes
        // a request at all.
        return absenceTypeProvider.shouldShowBalance(absenceTypeGroupId)
    }

    override fun getScreenName(): String = "screen_module_absences_overview_list"

    companion object IntentFactory {
        private const val KEY_ABSENCE_TYPE_GROUP_ID = "KEY_ABSENCE_TYPE_GROUP_ID"
        private const val KEY_ABSENCE_TYPE_GROUP_CONFIG_ID = "KEY_ABSENCE_TYPE_GROUP_CONFIG_ID"
        private const val KEY_LOADING_TIME = "loading_time_absence_overview"

        /**
         * Writes the two extras that absenceTypeGroupId and absenceTypeGroupConfigId read lazily.
         * The config id selects the module settings, and the group id scopes the data requests.
         */
        fun create(context: Context, absenceTypeGroupId: String, absenceTypeGroupConfigId: String): Intent {
            return Intent(context, AbsencesOverViewActivity::class.java).apply {
                putExtra(KEY_ABSENCE_TYPE_GROUP_ID, absenceTypeGroupId)
                putExtra(KEY_ABSENCE_TYPE_GROUP_CONFIG_ID, absenceTypeGroupConfigId)
            }
        }
    }
}
