/*
 * Shows one absence period group: a summary header, approver or feedback rows, an optional
 * priority row, the description, one row per day, and a footer with edit and cancel buttons. The
 * group arrives through a companion property that create() sets, while the group id and a JSON
 * variation config travel as intent extras. Edit and cancel rights come from the absence type
 * group whose id matches the extra, combined with the group's state. These rights decide the
 * footer buttons and the enabled style of the rows. Cancelling asks for confirmation, then
 * deletePeriods deletes every period and offers to retry only the ones that failed.
 */
package co.galvania.android.absence.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.ScrollView
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.absences.R
import co.galvania.android.absence.AbsenceModule
import co.galvania.android.absence.AbsenceProviderV2
import co.galvania.android.absence.AbsenceTypeProvider
import co.galvania.android.absence.calendar.listitem.AbsenceDayDetailListitemView
import co.galvania.android.absence.calendar.listitem.AbsenceDayDetailModel
import co.galvania.android.absence.model.AbsenceNoneWorkingPeriod
import co.galvania.android.absence.model.AbsencePeriod
import co.galvania.android.absence.model.AbsencePeriodApprover
import co.galvania.android.absence.model.AbsencePeriodGroup
import co.galvania.android.absence.model.AbsencePeriodShift
import co.galvania.android.absence.model.AbsenceState
import co.galvania.android.absence.modelv2.AbsenceTypeGroup
import co.galvania.android.absence.request.edit.RequestEditModalActivity
import co.galvania.android.core.animation.material.SlideInMaterialAnimation
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.components.dialog.BasicDialogFragment
import co.galvania.android.core.components.dialog.BlockingDialog
import co.galvania.android.core.components.list.avatar.model.AvatarUserModel
import co.galvania.android.core.components.list.avatar.twoline.AvatarTwoLineLabelModel
import co.galvania.android.core.components.list.avatar.twoline.AvatarTwoLineLabelView
import co.galvania.android.core.components.list.footers.FooterButtonRightModel
import co.galvania.android.core.components.list.footers.FooterButtonRightView
import co.galvania.android.core.components.list.twoline.normal.TwoLineLabelListitemModel
import co.galvania.android.core.components.list.twoline.normal.TwoLineLabelListitemView
import co.galvania.android.core.api.apiexception.ApiException
import co.galvania.android.core.extensions.plusAssign
import co.galvania.android.core.module.ModuleConfig
import co.galvania.android.core.module.ModuleManager
import co.galvania.android.core.rx.bindOnLifecycle
import co.galvania.android.core.view.ImageView.ImageViewStyle
import com.obravia.android.spencer.core.utils.GsonParser
import com.obravia.android.spencer.core.utils.SnackBarUtil
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import org.joda.time.DateTime
import org.koin.android.ext.android.inject

class AbsencePeriodGroupDetailActivity : CoreActivity() {

    private val absenceProvider: AbsenceProviderV2 by inject()
    private val absenceTypeProvider: AbsenceTypeProvider by inject()
    private val moduleManager: ModuleManager by inject()

    /**
     * Parsed once from the JSON extra. It is null when the extra is missing or Gson throws; a
     * parse failure is logged and then falls through to the final null. The result is only passed
     * on to the edit screen.
     */
    private val moduleVariationConfig: Map<String, Any>? by lazy {
        val parser: GsonParser = GsonParser.singleton
        val jsonData: String? = intent?.extras?.getString(KEY_INTENT_MODULE_VARIATION_CONFIG)

        jsonData?.let {
            try {
                // The anonymous TypeToken subclass keeps the generic Map<String, Any> type, which
                // Gson needs to build the map.
                return@lazy parser.gson.fromJson<Map<String, Any>>(
                    jsonData, object : TypeToken<Map<String, Any>>() {}.type
                )
            } catch (e: Exception) {
                ServiceProvider.get(LoggingService::class.java).log(parser, e)
            }
        }

        return@lazy null
    }

    /**
     * Null when the module manager has no AbsenceModule registered; every setting read from it
     * then falls back to its default.
     */
    private val moduleConfig: ModuleConfig? by lazy {
        moduleManager.findModule(AbsenceModule::class.java)?.getConfig()
    }

    private val trimNonWorkingPeriods: Boolean by lazy {
        // The safe cast makes a missing key, a missing config or a non-Boolean value all count as
        // false, so days are not trimmed.
        moduleConfig?.data?.custom_configuration?.get("trim_start_and_end_non_working_periods") as? Boolean
            ?: false
    }

    /**
     * Null when no type group has the given id, including when the id is the empty fallback. All
     * four permission flags below then become false.
     */
    private val absenceGroupType: AbsenceTypeGroup? by lazy {
        absenceTypeProvider.types.find { it.id == absenceGroupId }
    }

    private val absenceGroupId: String by lazy {
        intent?.extras?.getString(KEY_ABSENCE_GROUP_ID) ?: ""
    }

    /**
     * The four flags below default to false, so the group is read-only unless its type group
     * explicitly allows the action.
     */
    private val canCancelPendingAbsences: Boolean by lazy {
        absenceGroupType?.canCancelPendingAbsencePeriod ?: false
    }

    private val canCancelApprovedAbsences: Boolean by lazy {
        absenceGroupType?.canCancelApprovedAbsencePeriod ?: false
    }

    private val canEditPendingAbsences: Boolean by lazy {
        absenceGroupType?.canEditPendingAbsencePeriod ?: false
    }

    private val canEditApprovedAbsences: Boolean by lazy {
        absenceGroupType?.canEditApprovedAbsencePeriod ?: false
    }

    /**
     * Lazy lookup, so it must not be touched before setContentView in onCreate.
     */
    private val footerBar: FooterButtonRightView by lazy {
        findViewById<FooterButtonRightView>(R.id.footer)
    }

    override val moduleAnalyticsName = "absences"

    override fun getScreenName(): String = "screen_module_absences_detail"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The group lives only in a companion property, not in the intent. If create() has not set
        // it in this process, nothing can be shown, so the activity closes before inflating any
        // layout.
        if (!hasAbsencePeriodGroup()) {
            finish()
            return
        }
        setContentView(R.layout.absence_period_detail_activity)
        // Wired before binding; the listeners only fire if loadFooter gives the matching button a
        // text.
        loadListeners()
        SlideInMaterialAnimation(findViewById<ScrollView>(R.id.scroll), findViewById<ScrollView>(R.id.scroll), 2000).startAnimation()
        loadSummary(absencePeriodGroup)
        loadApprover(absencePeriodGroup, absencePeriodGroup.approvers)
        loadType(absencePeriodGroup)
        loadDescription(absencePeriodGroup)
        loadDays(absencePeriodGroup)
        loadFooter(absencePeriodGroup)
        // Must run after loadType and loadDescription, because it reads the visibility those two
        // set.
        checkContentDivider()
    }

    private fun loadListeners() {
        footerBar.setOnClickAcceptListener { _ -> requestEdit() }
        footerBar.setOnClickCancelListener { _ -> requestCancel() }
    }

    private fun loadSummary(absencePeriodGroup: AbsencePeriodGroup) {
        // An imageVisiblityWhenNull of 8 matches View.GONE, so the header, which has no left
        // image, takes no space for one.
        val absenceDayDetailModel = AbsenceDayDetailModel(
            imgLeftStyle = null,
            imageVisiblityWhenNull = 8, title = absenceProvider.formatPeriodRange(
                absencePeriodGroup.run {
                    // A single AbsencePeriod stands in for the whole group so formatPeriodRange
                    // can format the full start to end range. first() throws on an empty list, so
                    // the group must hold at least one period and one absence type.
                    AbsencePeriod(
                        id = periods.first().id,
                        absenceType = absenceTypes.first(),
                        start = start,
                        end = end,
                        state = state,
                        description = description,
                        feedback = feedback,
                        shift = shift,
                        priority = priority,
                        approver = approvers.firstOrNull(),
                        requester = requester,
                        totalDays = totalDays,
                        totalHours = totalHours
                    )
                }
            ),
            subTitle = formatSubtitle(absencePeriodGroup),
            label = absenceProvider.formatAbsenceStateToLabel(ctx = this, state = absencePeriodGroup.state),
            clickable = false
        )
        findViewById<AbsenceDayDetailListitemView>(R.id.header).bind(absenceDayDetailModel, 0)
    }

    private fun formatSubtitle(absencePeriodGroup: AbsencePeriodGroup): String {
        // A partial-shift group shows its clock-time range. Any other shift shows the
        // pretty-printed saldo from formatSaldo.
        return if (absencePeriodGroup.shift == AbsencePeriodShift.PARTIAL) {
            this.absenceProvider.formatTimeRange(ctx = this, start = absencePeriodGroup.start, end = absencePeriodGroup.end)
        } else {
            this.absenceProvider.formatSaldo(ctx = this, absencePeriodGroup = absencePeriodGroup, prettyPrint = true)
        }
    }

    private fun loadApprover(absencePeriodGroup: AbsencePeriodGroup, approvers: List<AbsencePeriodApprover>) {
        // Clearing first keeps rows from stacking up if this runs more than once.
        findViewById<LinearLayout>(R.id.lin_approvers).removeAllViewsInLayout()
        if (approvers.isEmpty()) {
            findViewById<LinearLayout>(R.id.lin_approvers).visibility = View.GONE
        } else {
            for (approver in approvers) {
                val view = generateApproverView(absencePeriodGroup, approver)
                if (view != null) {
                    findViewById<LinearLayout>(R.id.lin_approvers).addView(view)
                }
            }
            findViewById<LinearLayout>(R.id.lin_approvers).visibility = View.VISIBLE
        }
    }

    /**
     * Returns null while the request or its cancellation is still pending, and for a hidden
     * approver when there is no feedback. Otherwise it inflates a row detached from the container,
     * which the caller then adds.
     */
    private fun generateApproverView(absencePeriodGroup: AbsencePeriodGroup, approver: AbsencePeriodApprover): AvatarTwoLineLabelView? {
        if (absencePeriodGroup.state !is AbsenceState.PendingRequest && absencePeriodGroup.state !is AbsenceState.PendingCancel) {
            val listView = layoutInflater.inflate(R.layout.component_avatar_twoline_label, findViewById<LinearLayout>(R.id.lin_approvers), false) as AvatarTwoLineLabelView

            var label: String
            var labelValue: String

            // A visible approver without feedback gives "approved by" or "declined by" with the
            // name below it. With feedback, the name becomes the title and the feedback the
            // subtitle. A hidden approver shows only a generic feedback title and its text, with
            // no avatar.
            if (approver.isVisible) {
                if (absencePeriodGroup.feedback.isNullOrEmpty()) {
                    // Every non-pending state except Approved, such as Canceled, a rejection or
                    // Unknown, gets the "declined by" wording.
                    label = if (absencePeriodGroup.state is AbsenceState.Approved) {
                        getString(R.string.module_absences_period_detail_approved_by)
                    } else {
                        getString(R.string.module_absences_period_detail_declined_by)
                    }
                    labelValue = approver.user.fullName
                } else {
                    label = approver.user.fullName
                    labelValue = absencePeriodGroup.feedback ?: ""
                }
            } else {
                label = getString(R.string.module_absences_period_detail_feedback)
                if (absencePeriodGroup.feedback.isNullOrEmpty()) {
                    return null
                } else {
                    labelValue = absencePeriodGroup.feedback ?: ""
                }
            }

            listView.bind(
                AvatarTwoLineLabelModel(
                    avatar = if (approver.isVisible) AvatarUserModel.normal(spencerUser = approver.user) else null,
                    title = label,
                    subTitle = labelValue,
                    iconRightStyle = null,
                    label = null
                ),
                0
            )

            return listView
        } else {
            return null
        }
    }

    private fun loadType(absencePeriodGroup: AbsencePeriodGroup) {
        // The row appears only if at least one period's type asks for a priority. The value always
        // comes from the first period, and it shows null when that period has no priority.
        if (absencePeriodGroup.periods.any { it.absenceType.askPriority }) {
            findViewById<View>(R.id.type).visibility = View.VISIBLE
            findViewById<TwoLineLabelListitemView>(R.id.type).bind(
                TwoLineLabelListitemModel(
                    label = getString(R.string.module_absences_period_detail_type),
                    labelValue = absencePeriodGroup.periods.first()
                        .priority
                        ?.getTranslatedName(context = this@AbsencePeriodGroupDetailActivity),
                    labelValueLines = null
                ).apply {
                    // The clickable style requires the group to be both cancelable and editable.
                    // Having only one of the two rights keeps the plain enabled style.
                    isEnabled = if (isCancelable(absencePeriodGroup) && isEditable(absencePeriodGroup)) {
                        IsEnabled.ENABLED_WITH_CLICK
                    } else {
                        IsEnabled.ENABLED
                    }
                },
                0
            )
        } else {
            findViewById<View>(R.id.type).visibility = View.GONE
        }
    }

    private fun loadDescription(absencePeriodGroup: AbsencePeriodGroup) {
        // Both null and empty descriptions hide the row, which checkContentDivider later counts as
        // absent.
        if (absencePeriodGroup.description.isNullOrEmpty()) {
            findViewById<View>(R.id.description).visibility = View.GONE
        } else {
            findViewById<View>(R.id.description).visibility = View.VISIBLE
            findViewById<TwoLineLabelListitemView>(R.id.description).bind(
                TwoLineLabelListitemModel(
                label = getString(R.string.module_absences_period_detail_description),
                labelValue = absencePeriodGroup.description,
                labelValueLines = null
                ).apply {
                    isEnabled = if (isCancelable(absencePeriodGroup) && isEditable(absencePeriodGroup)) {
                        IsEnabled.ENABLED_WITH_CLICK
                    } else {
                        IsEnabled.ENABLED
                    }
                },
                0)
        }
    }

    private fun checkContentDivider() {
        // The divider appears only if at least one of the type and description rows is shown.
        if (findViewById<View>(R.id.description).visibility == View.GONE
            && findViewById<View>(R.id.type).visibility == View.GONE) {
            findViewById<View>(R.id.divider_content).visibility = View.GONE
        } else {
            findViewById<View>(R.id.divider_content).visibility = View.VISIBLE
        }
    }

    private fun loadDays(absencePeriodGroup: AbsencePeriodGroup) {
        // Clears old rows, then adds one row per pair from generateDays. The first flag comes from
        // the module config and controls trimming of non-working periods at the start and end.
        findViewById<LinearLayout>(R.id.lin_days).removeAllViewsInLayout()
        for (dayPair in absencePeriodGroup.generateDays(trimNonWorkingPeriods, false)) {
            val view = generateListItemsView(
                day = dayPair.first,
                period = dayPair.second,
                nonWorkingPeriods = absencePeriodGroup.nonWorkingPeriods
            )
            findViewById<LinearLayout>(R.id.lin_days).addView(view)
        }
    }

    /**
     * Renders one day. The pair's period is null for days not covered by any period. Such days,
     * and days inside a non-working period, both get the grey color and the non-working subtitle.
     */
    private fun generateListItemsView(
        day: DateTime,
        period: AbsencePeriod?,
        nonWorkingPeriods: List<AbsenceNoneWorkingPeriod>
    ): AbsenceDayDetailListitemView {
        val view =
            layoutInflater.inflate(R.layout.absences_day_detail_listitemview, findViewById<LinearLayout>(R.id.lin_days), false) as AbsenceDayDetailListitemView
        // A day counts as non-working if any of the group's non-working periods contains it, even
        // when a period also covers that day.
        val isNonWorkingDay = nonWorkingPeriods.any { it.containsDay(day) }

        // With no period, the icon lookup gets an empty group id and the AMPM shift, which leaves
        // the choice to the provider's default branch.
        view.bind(
            AbsenceDayDetailModel(
                imageVisiblityWhenNull = 4,
                imgLeftStyle = ImageViewStyle(
                    imageResourceId = absenceTypeProvider.findDrawableResourceIdForGroupIdOrDefault(
                        groupId = period?.absenceType?.groupId ?: "",
                        shift = AbsenceTypeProvider.AbsenceRequestDuration.fromPeriodShift(period?.shift ?: AbsencePeriodShift.AMPM),
                        prefix = null
                    ),
                    colorResourceId = if (period != null && !isNonWorkingDay) {
                        R.color.icons_highlight
                    } else {
                        R.color.neutral_5
                    }
                ),
                title = absenceProvider.formatDateToString(date = day),
                subTitle = if (period != null && !isNonWorkingDay) {
                    period.absenceType.label
                } else {
                    this.getString(R.string.module_absences_period_type_non_working)
                },
                label = null,
                clickable = false
            ).apply {
                // Uses the same rule as the type and description rows, so every row on the screen
                // shares one enabled style.
                isEnabled = if (
                    isCancelable(absenceGroup = absencePeriodGroup) &&
                    isEditable(absencePeriodGroup = absencePeriodGroup)
                ) {
                    IsEnabled.ENABLED_WITH_CLICK
                } else {
                    IsEnabled.ENABLED
                }
            },
            0
        )
        return view
    }

    /**
     * A null text leaves out that button. For example, a pending request whose type group allows
     * editing but not cancelling gets only the edit button. The whole bar is hidden when neither
     * action is allowed.
     */
    private fun loadFooter(absencePeriodGroup: AbsencePeriodGroup) {
        val editable = isEditable(absencePeriodGroup)
        val cancelable = isCancelable(absencePeriodGroup)
        footerBar.visibility = View.VISIBLE
        footerBar.bind(
            FooterButtonRightModel(
                buttonConfirmText = if (editable) {
                    getString(R.string.module_absences_period_detail_edit)
                } else {
                    null
                },
                buttonCancelText = if (cancelable) {
                    getString(R.string.module_absences_period_detail_cancel_request)
                } else {
                    null
                }
            )
        )
        if (!editable && !cancelable) {
            footerBar.visibility = View.GONE
        }
    }

    /**
     * Confirmation step. The left button only closes the dialog, and the right one closes it and
     * starts the deletion.
     */
    private fun requestCancel() {
        val dialog = BasicDialogFragment.getInstance(
            this,
            R.string.module_absences_detail_delete_title,
            R.string.module_absences_detail_delete_description,
            R.string.core_general_cancel, R.string.core_general_yes
        )

        dialog.setBtnLeftListener {
            dialog.dismiss()
        }
        dialog.setBtnRightListener {
            dialog.dismiss()
            // The confirm dialog is dismissed first, so the blocking progress dialog is not shown
            // on top of it.
            cancel()
        }

        dialog.show(supportFragmentManager, "dialog")
    }

    private fun cancel() {
        // The first attempt starts with no progress dialog and every period of the group.
        deletePeriods(null, absencePeriodGroup.periods)
    }

    /**
     * Deletes the given periods and collects the ones that failed. A retry passes back the same
     * blocking dialog, which is then only switched back to loading instead of being shown a second
     * time.
     */
    fun deletePeriods(oldBlockingDialog: BlockingDialog?, failedPeriods: List<AbsencePeriod>) {
        val dialog = oldBlockingDialog ?: BlockingDialog.createInstance(getString(R.string.module_absences_detail_request_cancelling), true)

        if (oldBlockingDialog == null) {
            dialog.show(supportFragmentManager, "submitdialog")
        } else {
            dialog.showLoading()
        }

        // Periods that fail to delete are emitted again, so the resulting list holds the ones to retry
        compositeDisposable += Observable.fromIterable(failedPeriods)
            .bindOnLifecycle(this)
            .filter { !it.absenceType.isUnknown }
            .flatMap { period ->
                Observable.just(period)
                    .flatMap {
                        // A successful delete is turned into an empty stream, so it adds nothing
                        // to the collected list.
                        absenceProvider
                            .deleteAbsencePeriod(it)
                            .flatMap<AbsencePeriod> { Observable.empty() }
                    }
                    .onErrorResumeNext { it: Throwable ->
                        ServiceProvider.get(LoggingService::class.java).log(this, it)
                        // A failed delete is logged and the period itself is emitted. For example,
                        // three periods with one failure yield a list of one, which leads to the
                        // retry dialog.
                        Observable.just(period)
                    }
            }
            .toList().observeOn(AndroidSchedulers.mainThread()).subscribe({ failed ->
                if (failed.isEmpty()) {
                    // The snackbar is delayed, so it can appear after finish() has closed this
                    // screen.
                    SnackBarUtil.showSnackBarDelayed(getString(R.string.module_absences_detail_request_cancelled), SnackBarUtil.Style.NORMAL)
                    finish()
                } else {
                    val retryDialog = BasicDialogFragment.getInstance(
                        this,
                        R.string.module_absences_detail_request_cancelling_failed_title,
                        R.string.module_absences_detail_request_cancelling_partial_failed_body,
                        R.string.core_general_cancel,
                        R.string.core_general_retry, ApiException.fromThrowable(Throwable("unknown"))
                    )

                    // Runs when the retry dialog is cancelled rather than retried. Some periods
                    // may already be deleted, so it reports a partial cancellation and closes the
                    // screen.
                    retryDialog.cancelListener = {
                        SnackBarUtil.showSnackBarDelayed(
                            getString(R.string.module_absences_detail_request_cancelled_partially),
                            SnackBarUtil.Style.NORMAL
                        )
                        finish()
                    }

                    retryDialog.setBtnLeftListener { retryDialog.cancel(supportFragmentManager) }
                    retryDialog.setBtnRightListener {
                        // Retries only the failed periods and reuses the blocking dialog, which is
                        // still on screen from the first attempt.
                        deletePeriods(dialog, failed)
                        retryDialog.dismiss()
                    }

                    retryDialog.show(supportFragmentManager, "retryDialog")
                }
            }, {
                ServiceProvider.get(LoggingService::class.java).log(this, it)
            })
    }

    private fun isEditable(absencePeriodGroup: AbsencePeriodGroup): Boolean {
        // A group holding any period of an unknown type can never be edited, whatever its state.
        if (!absencePeriodGroup.hasKnownAbsenceTypes()) return false

        // Only a pending request or an approved group can be edited, and each needs its own type
        // group flag. Every other state, including a pending cancellation, returns false.
        return when (absencePeriodGroup.state) {
            is AbsenceState.PendingRequest -> canEditPendingAbsences
            is AbsenceState.PendingCancel -> false
            is AbsenceState.Approved -> canEditApprovedAbsences
            is AbsenceState.Canceled, is AbsenceState.Unknown, is AbsenceState.RejectedRequest, is AbsenceState.RejectedCancellation -> false
        }
    }

    private fun isCancelable(absenceGroup: AbsencePeriodGroup): Boolean {
        // Has the same shape as isEditable, but uses the cancel flags for the pending and approved
        // states.
        if (!absenceGroup.hasKnownAbsenceTypes()) return false

        return when (absenceGroup.state) {
            is AbsenceState.PendingRequest -> canCancelPendingAbsences
            is AbsenceState.PendingCancel -> false
            is AbsenceState.Approved -> canCancelApprovedAbsences
            is AbsenceState.Canceled, is AbsenceState.Unknown, is AbsenceState.RejectedRequest, is AbsenceState.RejectedCancellation -> false
        }
    }

    private fun requestEdit() {
        // Passes on the same static group, the id and the already parsed variation config.
        startActivity(
            RequestEditModalActivity.createIntent(
                activity = this,
                absencePeriodGroup = absencePeriodGroup,
                absenceGroupId = absenceGroupId,
                moduleVariationConfig = moduleVariationConfig
            )
        )
    }

    companion object {
        const val KEY_ABSENCE_GROUP_ID = "absence_group_id"
        const val KEY_INTENT_MODULE_VARIATION_CONFIG = "variation_config"

        // Handed over by create() instead of through the intent extras
        private lateinit var absencePeriodGroup: AbsencePeriodGroup

        /**
         * Checks the companion property, which stays set for the rest of the process once create()
         * has run. A later start therefore sees the group from the most recent create() call.
         */
        private fun hasAbsencePeriodGroup(): Boolean = ::absencePeriodGroup.isInitialized

        @JvmStatic
        fun create(
            context: Context,
            absencePeriodGroup: AbsencePeriodGroup,
            absenceGroupId: String,
            moduleVariationConfig: Map<String, Any>?
        ): Intent {
            // Besides building the intent, this stores the group in the companion property. The
            // intent should be started before any other create() call replaces that group.
            val intent = Intent(context, AbsencePeriodGroupDetailActivity::class.java)

            this.absencePeriodGroup = absencePeriodGroup
            intent.putExtra(KEY_ABSENCE_GROUP_ID, absenceGroupId)
            // The config is turned back into JSON here, and the moduleVariationConfig property
            // parses it again.
            intent.putExtra(KEY_INTENT_MODULE_VARIATION_CONFIG, GsonParser.singleton.GsonDataToString(moduleVariationConfig))

            return intent
        }
    }
}
