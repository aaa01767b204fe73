/*
 * Shows the review step of an absence request as one list and submits it. onViewCreated wires up
 * the list and the submit button. loadData then turns each period group into a subheader, an
 * optional priority dropdown and description field, an optional error warning and one row per
 * period, with dividers between groups. The submit button sends every group not already rejected,
 * and submit posts their flattened periods through AbsenceProviderV2. On full success it clears
 * cached absence data and finishes the activity; otherwise showErrorState swaps in the result
 * screen and offers a retry for only the failed groups.
 */
package co.galvania.android.absence.request.review

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.selrania.android.kotlin.getString
import co.selrania.android.kotlin.onClick
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.absences.R
import co.galvania.android.absence.AbsenceProviderV2
import co.galvania.android.absence.AbsenceTypeProvider
import co.galvania.android.absence.model.AbsenceNoneWorkingPeriod
import co.galvania.android.absence.model.AbsencePeriod
import co.galvania.android.absence.model.AbsencePeriodError
import co.galvania.android.absence.model.AbsencePeriodGroup
import co.galvania.android.absence.model.AbsencePeriodShift
import co.galvania.android.absence.model.AbsencePriority
import co.galvania.android.absence.modelv2.ErrorWrapper
import co.galvania.android.absence.request.RequestAbsenceModalActivity
import co.galvania.android.absence.request.error.RequestAbsenceErrorFragment
import co.galvania.android.absence.request.result.AbsenceRequestResultFragment
import co.galvania.android.core.analytics.TimeKeeper
import co.galvania.android.core.api.apiexception.ApiException
import co.galvania.android.core.app.modal.ModalFragment
import co.galvania.android.core.components.ComponentLibrary
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.components.core.PaddingModel
import co.galvania.android.core.components.dialog.BasicDialogFragment
import co.galvania.android.core.components.dialog.BlockingDialog
import co.galvania.android.core.components.dropdown.DropdownModel
import co.galvania.android.core.components.list.divider.DividerModel
import co.galvania.android.core.components.list.footers.button.PersistenFooterButtonModel
import co.galvania.android.core.components.list.footers.button.PersistentFooterButtonView
import co.galvania.android.core.components.list.header.subheader.SubHeader
import co.galvania.android.core.components.list.singleline.SingleLineTextStyle
import co.galvania.android.core.components.list.textbox.SingleLineModel
import co.galvania.android.core.components.list.twoline.normal.TwoLineListitemModel
import co.galvania.android.core.components.text.TextInputLayoutModel
import co.galvania.android.core.components.warning.WarningModel
import co.galvania.android.core.data.collection.MultiTypeBindableRecyclerViewAdapter
import co.galvania.android.core.extensions.plusAssign
import co.galvania.android.core.rx.bindOnLifecycle
import co.galvania.android.core.storage.MemoryCache
import co.galvania.android.core.view.ImageView.ImageViewSource
import co.galvania.android.core.view.ImageView.ImageViewStyle
import co.galvania.android.core.view.LoadingView
import com.obravia.android.spencer.core.user.UserProvider
import com.obravia.android.spencer.core.utils.GsonParser
import com.obravia.android.spencer.core.utils.SnackBarUtil
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import org.joda.time.DateTime
import org.koin.android.ext.android.getKoin

/**
 * Constructor arguments carry the whole state: periodGroups are the groups under review,
 * errorPeriods are the groups already rejected with their errors, and nonWorkingPeriods are sent
 * with every submit and mark rows as non-working. The periods inside the groups are mutable and
 * shared with the submit path, so edits made on this screen change what is sent.
 */
class RequestAbsenceReviewFragment(
    private val absenceTypeGroupId: String,
    private val periodGroups: List<AbsencePeriodGroup>,
    private val nonWorkingPeriods: List<AbsenceNoneWorkingPeriod>,
    private val errorPeriods: Map<AbsencePeriodGroup, ApiException>
) : ModalFragment(R.layout.absences_request_review_fragment) {

    /**
     * Falls back to an empty prefix when the type group has none; the prefix builds the title's
     * resource name and is passed on to the result screen.
     */
    private val modulePrefix by lazy {
        absenceTypeProvider.findTranslationPrefixFromType(absenceTypeGroupId) ?: ""
    }

    /**
     * Services are resolved from Koin on first access, not when the fragment is constructed.
     */
    private val absenceProvider: AbsenceProviderV2 by lazy {
        getKoin().get<AbsenceProviderV2>()
    }
    private val absenceTypeProvider: AbsenceTypeProvider by lazy {
        getKoin().get<AbsenceTypeProvider>()
    }
    private val userProvider: UserProvider by lazy {
        getKoin().get<UserProvider>()
    }
    /**
     * Shared cache; submit removes the period list and this user's balance entries from it after a
     * fully successful request.
     */
    private val memoryCache: MemoryCache<String, Any> by lazy {
        getKoin().get()
    }
    private val timeKeeper: TimeKeeper by lazy {
        getKoin().get()
    }
    /**
     * Needs an attached context on first access because of context!!; it is first touched in
     * onViewCreated. loadData replaces its collection as a whole.
     */
    val adapter: MultiTypeBindableRecyclerViewAdapter<ComponentModel> by lazy {
        MultiTypeBindableRecyclerViewAdapter<ComponentModel>(
            context = context!!,
            layoutTypes = ComponentLibrary.getAllTypes(),
            initialCollection = null
        )
    }

    override fun getScreenName() = "screen_module_absences_create_overview"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Vertical, non-reversed layout, so the header, group blocks and dividers read top to
        // bottom.
        requireView().findViewById<RecyclerView>(R.id.lst_items).apply {
            layoutManager = LinearLayoutManager(
                this@RequestAbsenceReviewFragment.context,
                RecyclerView.VERTICAL,
                false
            )
        }
        requireView().findViewById<RecyclerView>(R.id.lst_items).adapter = adapter

        // Listeners are attached before loadData binds the button model; the click handler reads
        // that model only when tapped, by which point it is bound.
        loadListeners()

        // loadData runs synchronously on the main thread, so the loading view is shown and hidden
        // within the same pass.
        requireView().findViewById<LoadingView>(R.id.loading_view).showLoadingView(true)
        loadData(periodGroups, errorPeriods)
        requireView().findViewById<LoadingView>(R.id.loading_view).showLoadingView(false)
    }

    private fun loadListeners() {
        requireView().findViewById<View>(R.id.btn_submit).onClick {
            // Only submit when the button is enabled
            if ((requireView().findViewById<View>(R.id.btn_submit) as PersistentFooterButtonView)
                    .model.isEnabled != IsEnabled.ENABLED_WITH_CLICK
            ) {
                // The click listener is attached whatever the button state, so the handler checks
                // the bound model itself before doing anything.
                return@onClick
            }

            // Already rejected groups are dropped by matching start and end, not by equality. For
            // example, with groups A, B and C and only B in errorPeriods, only A and C are sent.
            val submitGroups = periodGroups.filter {
                errorPeriods.keys.find { g -> g.start == it.start && g.end == it.end } == null
            }

            // Show a warning first when some periods have errors
            if (errorPeriods.isNotEmpty()) {
                // Show warning
                with(
                    BasicDialogFragment.getInstance(
                        requireView().findViewById<View>(R.id.btn_submit).context,
                        R.string.module_absences_request_review_error_rejected_title,
                        R.string.module_absences_request_review_error_rejected_description,
                        null,
                        R.string.core_general_ok
                    )
                ) {
                    // Only the right button of the warning submits; no other path out of the
                    // dialog sends anything.
                    setBtnRightListener(View.OnClickListener {
                        this.dismiss()
                        submit(null, submitGroups)
                    })
                    show(childFragmentManager, "warning")
                }
            } else {
                submit(null, submitGroups)
            }
        }
        // Only rows whose datamodel is an AbsencePeriod react. generateAbsencePeriod sets that on
        // every period row, while the priority dropdown carries a list instead.
        adapter.setItemClickListener { _, position ->
            val itemModel = adapter.collection?.get(position)
            // Back and focus period in calendar
            val period = itemModel?.datamodel as? AbsencePeriod
            if (period != null) {
                goBackAndFocusDay(period.start)
            }
        }
    }

    /**
     * Does nothing when the host activity is not a RequestAbsenceModalActivity.
     */
    private fun goBackAndFocusDay(date: DateTime) {
        (activity as? RequestAbsenceModalActivity)?.goBackAndSelectCalendarDay(date)
    }

    /**
     * Creates a loading blocking dialog and submits the periods
     * Based on the result will show blocking dialog with further information
     * @param oldBlockingDialog when this is already an existing instance of BlockingDialog
     * it will show its loading state instead of a new dialog
     * @param periods periods which need to be submitted (could be a sublist of periodGroups)
     */
    internal fun submit(
        oldBlockingDialog: BlockingDialog?,
        periods: List<AbsencePeriodGroup>
    ) {
        // A retry passes the existing dialog back in, so that dialog switches from its error state
        // to loading instead of a second one being stacked.
        val bd = oldBlockingDialog ?: BlockingDialog.createInstance(
            getString(R.string.module_absences_request_review_submitting),
            true
        )
        // A new dialog is shown on the activity's fragment manager rather than on this fragment's
        // child manager.
        if (oldBlockingDialog == null) {
            bd.show(activity!!.supportFragmentManager, bd.javaClass.simpleName)
        } else {
            bd.showLoading()
        }

        // Every group's periods are flattened into one request along with all non-working periods.
        // The result lists the failed groups, each paired with its error.
        compositeDisposable += absenceProvider.submitAbsenceRequest(
            userProvider.uuid,
            periods.map { it.periods }.flatten(),
            nonWorkingPeriods,
            false
        )
            .bindOnLifecycle(Lifecycle.Event.ON_START, this)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { timeKeeper.addTimer(KEY_SUBMIT_LOADING_TIME) }
            .doOnSuccess {
                // Removes the timer started on subscribe once the request succeeds, even when the
                // result reports failed groups.
                timeKeeper.getIntervalAndRemove(KEY_SUBMIT_LOADING_TIME)?.toInt()
            }
            .subscribe({
                if (it.isEmpty()) { //all done without errors
                    // Removing these entries makes the next read of all periods, and of this
                    // user's balance, miss the cache.
                    memoryCache.removeEntry("module_absence_all_api_periods")
                    memoryCache.removeEntry("module_absences_balance_${userProvider.uuid}")
                    ServiceProvider.get(LoggingService::class.java)
                        .log(this, "Submit done")
                    SnackBarUtil.showSnackBarDelayed(
                        getString(R.string.module_absences_request_review_submitted),
                        SnackBarUtil.Style.NORMAL
                    )
                    // Ends the request flow only on full success; when any group fails, the
                    // activity stays open.
                    activity?.finish()
                } else { // at least one or more periods failed!
                    val errors = it
                    showErrorState(bd, errors)
                }
            }, {
                ServiceProvider.get(LoggingService::class.java)
                    .log(this, it)
                // A failure of the request itself marks every submitted group as failed with the
                // same exception, so the result screen and the retry cover the whole batch.
                showErrorState(bd, periods.map { period ->
                    Pair(
                        ApiException.fromThrowable(it),
                        period
                    )
                })
            })
    }

    /**
     * Runs on the main thread because of observeOn in submit. It builds the result screen from the
     * requested and failed periods, then turns the blocking dialog into an error with a retry. For
     * example, if A and C are sent and C fails, the result screen gets A's and C's periods as
     * requested and C's as failed, and retry sends C alone.
     */
    private fun showErrorState(
        blockingDialog: BlockingDialog,
        failedPeriods: List<Pair<ApiException, AbsencePeriodGroup>>
    ) {
        // The requested list comes from the groups not rejected before this screen, matched by start
        // and end. It does not use failedPeriods.
        val requestedPeriods = periodGroups.filter {
            errorPeriods.keys.find { g -> g.start == it.start && g.end == it.end } == null
        }

        // Skipped when no modal activity is reachable; the dialog still switches to its error
        // state below.
        getModalActivity()?.let {
            // Flat representation of an absenceperiodgroup. Map the errorbody into an ErrorWrapper for easy
            // access on the object
            val periodsWithError = failedPeriods.flatMap { p ->
                p.second.periods.map {
                    // A null error body, or one that fails to parse, gives an empty ErrorWrapper,
                    // so the period still shows with the generic error text; a parse failure is
                    // logged.
                    Pair(it, p.first.errorBody?.run {
                        try {
                            GsonParser.singleton.gson.fromJson<ErrorWrapper>(
                                this,
                                object : TypeToken<ErrorWrapper>() {}.type
                            )
                        } catch (e: Exception) {
                            ServiceProvider.get(LoggingService::class.java).log(GsonParser.singleton, e)
                            null
                        }
                    })
                }.map {
                    AbsencePeriodError(it.first, it.second ?: ErrorWrapper())
                }
            }

            // Remove layer(s) for error screen
            it.supportFragmentManager.popBackStack(
                null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            )

            // Show result screen
            val frag = AbsenceRequestResultFragment.createInstance(
                requestedPeriods.map { it.periods }.flatten(),
                periodsWithError,
                nonWorkingPeriods,
                modulePrefix
            )

            it.replaceFragment(frag, false)
        }

        // And shows error on blocking dialog
        blockingDialog.setConfirmListener { submit(blockingDialog, failedPeriods.map { it.second }) }
        // Strings are read through the dialog's own context, so the dialog must still be attached
        // at this point.
        blockingDialog.showError(
            errorTitle = blockingDialog.context!!.getString(R.string.core_general_request_review_submit_failed_title),
            errorDescription = blockingDialog.context!!.getString(R.string.core_general_request_review_submit_failed_description),
            errorCancelBtn = blockingDialog.context!!.getString(R.string.core_general_cancel),
            actionBtn = blockingDialog.context!!.getString(R.string.core_general_retry)
        )
    }

    private fun loadData(periodGroups: List<AbsencePeriodGroup>, absencePeriodErrors: Map<AbsencePeriodGroup, ApiException>) {
        // The capacity counts one block per group plus the dividers between them; the list grows
        // past it as the header and rows are added.
        val componentList = ArrayList<ComponentModel>(periodGroups.size + periodGroups.size - 1)

        componentList.add(
            SingleLineModel(
                context!!.getString("${modulePrefix}_request_review_title") ?: "",
                headerStyle = SingleLineTextStyle.Heading2
            )
        )

        periodGroups.map {
            // The group's error is found by map key equality, unlike the start-and-end matching
            // used when submitting.
            mapPeriodGroupToComponents(absencePeriodErrors[it], it)
        }.forEachIndexed { pos, components ->
            componentList.addAll(components)
            // Skip last divider
            if (pos < periodGroups.size - 1) {
                // For example, three groups get dividers after the first and second only.
                componentList.add(DividerModel(0f, 8f, 8f))
            }
        }

        // The whole collection is replaced, hence the full notifyDataSetChanged.
        adapter.collection = componentList
        adapter.notifyDataSetChanged()

        // Disable submit button in case all of the groups contain only errors
        val buttonModel = PersistenFooterButtonModel(getString(R.string.module_absences_request_review_submit)).apply {
            // isSubmitEnabled decides whether any group is left to send.
            if (isSubmitEnabled(periodGroups, errorPeriods)) {
                enabled = IsEnabled.ENABLED_WITH_CLICK
            } else {
                enabled = IsEnabled.DISABLED
            }
        }
        (requireView().findViewById<View>(R.id.btn_submit) as PersistentFooterButtonView)
            .bind(buttonModel, 0)
    }

    /**
     * True when at least one requested group has no rejected period on its start day with the same
     * shift. For example, with full-day groups starting Monday and Tuesday and only a Monday
     * full-day period rejected, Tuesday matches nothing, so the button is enabled.
     */
    private fun isSubmitEnabled(requestedGroups: List<AbsencePeriodGroup>, errorGroups: Map<AbsencePeriodGroup, ApiException>) = requestedGroups.any {
        val period = findAbsencePeriod(errorGroups.keys.flatMap { p -> p.periods }, it.start, it.shift)
        period.isEmpty()
    }

    private fun mapPeriodGroupToComponents(apiException: ApiException?, periodGroup: AbsencePeriodGroup): List<ComponentModel> {
        val componentList = ArrayList<ComponentModel>(10)

        // The subheader formats a period built from the group's own fields. absenceTypes must be
        // non-empty because first() throws otherwise, and only the first approver is kept.
        componentList.add(SubHeader(absenceProvider.formatPeriodRange(
            AbsencePeriod(
                id = "",
                absenceType = periodGroup.absenceTypes.first(),
                start = periodGroup.start,
                end = periodGroup.end,
                state = periodGroup.state,
                description = periodGroup.description,
                feedback = periodGroup.feedback,
                shift = periodGroup.shift,
                priority = periodGroup.priority,
                approver = periodGroup.approvers.firstOrNull(),
                requester = periodGroup.requester,
                totalDays = periodGroup.totalDays,
                totalHours = periodGroup.totalHours
            )
        )))

        generatePriorityForAbsenceGroup(periodGroup)?.run {
            componentList.add(this)
        }

        generateDescription(periodGroup)?.run {
            componentList.add(this)
        }

        // Insert error warning if present
        if (apiException != null) {
            // Counts rejected groups across the whole screen, not per group. With two or more
            // rejections, every rejected group shows the generic multiple-errors warning.
            val hasSingleError = errorPeriods.size == 1
            val imgIcon = ImageViewSource(ImageViewStyle(R.drawable.ico_error_small, R.color.status_3), 8)

            val body = if (hasSingleError) {
                // With exactly one rejection, its parsed error body supplies the warning title; a
                // missing or unparsable body gives an empty title.
                errorPeriods.values.firstOrNull()?.errorBody?.run {
                    try {
                        GsonParser.singleton.gson.fromJson<ErrorWrapper>(this, object : TypeToken<ErrorWrapper>() {}.type)
                    } catch (e: Exception) {
                        ServiceProvider.get(LoggingService::class.java).log(GsonParser.singleton, e)
                        null
                    }
                }
            } else {
                null
            }

            val warningModel = WarningModel(
                ImageSource = imgIcon,
                title = if (hasSingleError) body?.data?.firstOrNull()?.message ?: "" else getString(R.string.module_absences_request_review_multiple_errors),
                type = WarningModel.TYPE.ERROR,
                leftPaddingDensitiyPixels = context?.resources?.getInteger(R.integer.spacing_l_raw_dp)?.toFloat() ?: 16.0f,
                topPaddingDensitiyPixels = 0.0f,
                rightPaddingDensitiyPixels = context?.resources?.getInteger(R.integer.spacing_l_raw_dp)?.toFloat() ?: 16.0f,
                bottomPaddingDensitiyPixels = context?.resources?.getInteger(R.integer.spacing_l_raw_dp)?.toFloat() ?: 16.0f
            )

            // Only the multiple-errors warning is clickable; it opens the error list for all
            // rejected groups.
            if (!hasSingleError) {
                warningModel.enabled = IsEnabled.ENABLED
                warningModel.setOnClick { _, _ ->
                    getModalActivity()?.let {
                        it.replaceFragment(RequestAbsenceErrorFragment.create(errorPeriods), true)
                    }
                }
            }

            componentList.add(warningModel)
        }

        // Insert each period of the periodgroup into the list
        val components = ArrayList<ComponentModel>()
        // generateAbsencePeriod never returns null, so each period adds exactly one row.
        periodGroup.periods.forEach {
            generateAbsencePeriod(it, apiException)?.let {
                components.addAll(it)
            }
        }
        componentList.addAll(components)

        return componentList
    }

    /**
     * Matches on the calendar day of start, each taken in its own DateTime zone, and on an equal
     * shift, which includes both shifts being null.
     */
    private fun findAbsencePeriod(
        items: List<AbsencePeriod>,
        startDate: DateTime,
        shift: AbsencePeriodShift?
    ) = items.filter { it.start.withTimeAtStartOfDay() == startDate.withTimeAtStartOfDay() && it.shift == shift }

    private fun generatePriorityForAbsenceGroup(absencePeriodGroup: AbsencePeriodGroup): ComponentModel? {
        // Decided by the group's first absence type. Dropdown positions follow the order of the
        // priorities list, so the selected index maps straight back to a priority.
        if (absencePeriodGroup.absenceTypes.first().askPriority) {
            val priorities = listOf(
                AbsencePriority.NORMAL,
                AbsencePriority.ANNUAL,
                AbsencePriority.OCCASIONAL
            )
            return DropdownModel(
                title = context!!.getString(R.string.module_absences_request_review_type),
                listItems = priorities.map { it.getTranslatedName(context!!) },
                itemSelectedListener = {
                    val priority = priorities[it]
                    absencePeriodGroup.periods.forEach {
                        // The selection is written onto every period in the group, and those
                        // periods are what submit sends.
                        it.priority = priority
                    }
                }
            ).apply {
                // The datamodel is the priority list, so the item click listener ignores taps on
                // this row.
                datamodel = priorities
            }
        }
        return null
    }

    /**
     * Generates description @param absencePeriodGroup
     */
    private fun generateDescription(absencePeriodGroup: AbsencePeriodGroup): TextInputLayoutModel? {
        // Decided by the group's first absence type. The initial text comes from the group, but
        // edits are written onto its periods.
        if (absencePeriodGroup.absenceTypes.first().askDescription) {
            return TextInputLayoutModel(
                text = absencePeriodGroup.description ?: "",
                hint = getString(R.string.module_absences_request_review_description),
                textUpdatedListener = { model ->
                    if (model.datamodel == absencePeriodGroup) {
                        // Applies only while the model is still bound to this group; each period
                        // receives the full text.
                        absencePeriodGroup.periods.forEach {
                            it.description = model.text
                        }
                    }
                }
            ).apply {
                // Tags the model with its group, which the guard in textUpdatedListener relies on.
                datamodel = absencePeriodGroup
                paddingModel = PaddingModel(16f, 0f, 16f, 0f)
            }
        }
        return null
    }

    /**
     * Generates a view for a single @param period
     */
    private fun generateAbsencePeriod(period: AbsencePeriod, apiException: ApiException?): List<ComponentModel> {
        // A row counts as non-working when any non-working period contains its start day; this
        // changes both the subtitle and the icon colour.
        val isNonWorking = nonWorkingPeriods.any {
            it.containsDay(period.start)
        }

        val listItem = TwoLineListitemModel(
            title = formatTitleOfPeriod(period),
            subtitle = if (isNonWorking) {
                getString(R.string.module_absences_period_type_non_working)
            } else {
                period.absenceType.label
            },
            icon = ImageViewSource(
                ImageViewStyle(
                    imageResourceId = absenceTypeProvider.findDrawableResourceIdForGroupIdOrDefault(
                        period.absenceType.groupId,
                        shift = AbsenceTypeProvider.AbsenceRequestDuration.fromPeriodShift(period.shift),
                        prefix = null
                    ),
                    colorResourceId = if (isNonWorking) { R.color.neutral_5 } else { R.color.icons_highlight }
                ),
                emptyVisibility = 8
            )
        )
        // Lets the item click listener find the period and jump to its start day in the calendar.
        listItem.datamodel = period

        return listOf(listItem)
    }

    /**
     * Formats the title of @param period
     */
    private fun formatTitleOfPeriod(period: AbsencePeriod): String {
        // Partial-shift periods show their date followed by the single-day duration; all other
        // periods show their formatted range.
        return if (period.shift == AbsencePeriodShift.PARTIAL) {
            "${absenceProvider.formatDateToString(period.start)} ${absenceProvider.formatDurationToForSingleDay(context!!, period)}"
        } else {
            absenceProvider.formatPeriodRange(period)
        }
    }

    companion object {
        /**
         * Key for the submit timer in TimeKeeper, started on subscribe and removed on success.
         */
        private const val KEY_SUBMIT_LOADING_TIME = "submit_loading_time"
    }
}
