/*
 * Shows one absence approval and lets the signed-in user approve or reject it. create packs the
 * group id, request id, requester name and approval type into an Intent, and the activity reads
 * them back through lazy properties. onCreate builds the list and footer, then loadRequest fetches
 * the pending approvals for that group and type and hands the one with the matching id to
 * onRequestLoaded, which fills the shared adapterItems list and stores currentRequest. The
 * footer's approve and reject actions need currentRequest: each shows a BlockingDialog, calls the
 * approval provider, and either clears the cached pending list and finishes or turns the same
 * dialog into an error with a retry.
 */
package co.galvania.android.absence.approval

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.absences.R
import co.galvania.android.absence.AbsenceProviderV2
import co.galvania.android.absence.AbsenceTypeProvider
import co.galvania.android.absence.api.responsev2.ApprovalState
import co.galvania.android.absence.api.responsev2.ApprovalType
import co.galvania.android.absence.model.AbsencePeriod
import co.galvania.android.absence.model.AbsencePeriodShift
import co.galvania.android.absence.model.AbsenceState
import co.galvania.android.absence.modelv2.AbsenceApprovalModel
import co.galvania.android.core.animation.material.SlideInMaterialAnimation
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.components.ComponentLibrary
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.components.dialog.BlockingDialog
import co.galvania.android.core.components.dialog.InputDialogFragment
import co.galvania.android.core.components.list.avatar.model.AvatarUserModel
import co.galvania.android.core.components.list.avatar.twoline.AvatarTwoLineLabelModel
import co.galvania.android.core.components.list.avatar.twoline.AvatarTwoLineModel
import co.galvania.android.core.components.list.divider.DividerModel
import co.galvania.android.core.components.list.footers.FooterButtonRightModel
import co.galvania.android.core.components.list.twoline.normal.TwoLineLabelListitemModel
import co.galvania.android.core.data.collection.MultiTypeBindableRecyclerViewAdapter
import co.galvania.android.core.rx.bindOnLifecycle
import co.galvania.android.core.storage.MemoryCache
import co.galvania.android.core.utils.isSameDay
import co.galvania.android.core.api.apiexception.ApiException
import co.galvania.android.core.error.view.ErrorResolver

import com.obravia.android.spencer.core.user.UserProvider
import com.obravia.android.spencer.core.utils.SnackBarUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.absences_approve_detail_activity.*

import org.koin.android.ext.android.inject

class ApproveDetailActivity : CoreActivity() {

    /**
     * Dependencies are resolved by Koin on first access, not at construction.
     */
    private val absenceProvider by inject<AbsenceProviderV2>()
    private val absenceApprovalProvider by inject<AbsenceApprovalProvider>()
    private val absenceTypeProvider by inject<AbsenceTypeProvider>()
    private val userProvider by inject<UserProvider>()
    private val memoryCache by inject<MemoryCache<String, Any>>()

    /**
     * Assigned in initRecyclerView, which onCreate runs before loadRequest, so it exists by the
     * time onRequestLoaded calls notifyDataSetChanged on it.
     */
    private lateinit var adapter: MultiTypeBindableRecyclerViewAdapter<ComponentModel>

    /**
     * Handed to the adapter as its backing list and changed in place (cleared, then refilled), so
     * the adapter only shows new rows after notifyDataSetChanged.
     */
    private val adapterItems: ArrayList<ComponentModel> = ArrayList(10)

    /**
     * A missing extra becomes an empty string, so the lazy value is a non-null String that
     * loadRequest compares against approval ids.
     */
    private val requestId by lazy {
        intent.getStringExtra(ApproveDetailActivity.KEY_INTENT_REQUEST_ID)
                ?: ""
    }
    private val requesterName by lazy {
        intent.getStringExtra(
                ApproveDetailActivity.KEY_INTENT_REQUESTER_NAME
        ) ?: ""
    }

    private val absenceGroupId by lazy {
        intent.getStringExtra(KEY_ABSENCE_GROUP_ID) ?: ""
    }

    /**
     * Parses the string that create wrote with toApiValue, so both sides must use the same
     * ApprovalType encoding.
     */
    private val approvalType: ApprovalType by lazy {
        ApprovalType.parse(intent.getStringExtra(KEY_APPROVAL_TYPE) ?: "")
    }


    /**
     * Looks up the absence type whose id equals absenceGroupId; if none matches or the flag is
     * null, the result is false and cancelRequest rejects without asking for a reason.
     */
    private val askDescription: Boolean by lazy {
        absenceTypeProvider.types.find { it.id == absenceGroupId }
                ?.approvalAddReasonForRejection
                ?: false
    }

    /**
     * Passed to the reason dialog, so it only matters when askDescription is true; false when no
     * absence type matches.
     */
    private val isDescriptionRequired: Boolean by lazy {
        absenceTypeProvider.types.find { it.id == absenceGroupId }
                ?.approvalAddReasonForRejectionMandatory
                ?: false
    }

    /**
     * When true, onRequestLoaded adds a row with the period priority's translated name; false when
     * no absence type matches.
     */
    private val showAbsenceTypedescription: Boolean by lazy {
        absenceTypeProvider.types.find { it.id == absenceGroupId }?.displayAbsenceTypeDescription
                ?: false
    }

    /**
     * Set only by onRequestLoaded and null until a load finds the requested id; acceptRequest and
     * rejectRequest dismiss their dialog and stop while it is null.
     */
    private var currentRequest: AbsenceApprovalModel? = null

    companion object IntentFactory {
        const val KEY_ABSENCE_GROUP_ID = "KEY_ABSENCE_GROUP_ID"
        const val KEY_APPROVAL_TYPE = "KEY_APPROVAL_TYPE"

        /**
         * The constant names differ from their string values, but the writer (create) and the
         * readers above use the same constants, so the keys match.
         */
        const val KEY_INTENT_REQUEST_ID = "KEY_REQUEST_ID"
        const val KEY_INTENT_REQUESTER_NAME = "KEY_REQUESTER_NAME"

        /**
         * The absenceState parameter is an ApprovalType; it is stored as its API string and parsed
         * back in approvalType.
         */
        fun create(
                context: Context,
                absenceGroupId: String,
                requestId: String,
                requesterName: String,
                absenceState: ApprovalType
        ): Intent {
            val intent = Intent(context, ApproveDetailActivity::class.java)
            intent.putExtra(KEY_ABSENCE_GROUP_ID, absenceGroupId)
            intent.putExtra(
                    KEY_INTENT_REQUEST_ID,
                    requestId
            )
            intent.putExtra(
                    KEY_INTENT_REQUESTER_NAME,
                    requesterName
            )
            intent.putExtra(
                    KEY_APPROVAL_TYPE,
                    absenceState.toApiValue()
            )
            return intent
        }
    }

    /**
     * Fixed name returned to CoreActivity for this screen.
     */
    override fun getScreenName(): String = "screen_module_absences_detail"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.absences_approve_detail_activity)

        // The title comes from the intent, so it is visible before the request has loaded.
        txt_title.text = requesterName

        // The adapter must exist before loadRequest, whose success path writes rows and notifies
        // the adapter.
        initRecyclerView()
        this.loadListeners()
        loadRequest(requestId)
    }

    private fun initRecyclerView() {
        this.adapter = MultiTypeBindableRecyclerViewAdapter(
                this,
                ComponentLibrary.allTypes,
                adapterItems
        )

        lst_items.adapter = this.adapter
        lst_items.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
    }

    private fun loadListeners() {
        // The right-hand footer pair maps accept to approve and cancel to reject.
        footer.bind(
                FooterButtonRightModel(
                        getString(R.string.module_absences_approval_detail_approve_button),
                        getString(R.string.module_absences_approval_detail_reject_button)
                )
        )

        footer.setOnClickAcceptListener(View.OnClickListener {
            // Null means no dialog exists yet, so acceptRequest creates and shows a new one.
            acceptRequest(
                    null
            );
        })

        footer.setOnClickCancelListener(View.OnClickListener {
            cancelRequest()
        })
    }


    /**
     * A non-null oldBlockingDialog marks a retry: the existing dialog goes back to its loading
     * state instead of a second dialog being stacked on top.
     */
    fun acceptRequest(oldBlockingDialog: BlockingDialog?) {
        val dialog = oldBlockingDialog ?: BlockingDialog.createInstance(
                getString(R.string.module_absences_approval_request_approving),
                true
        )
        if (oldBlockingDialog == null) {
            dialog.show(supportFragmentManager, dialog.javaClass.getSimpleName())
        } else {
            dialog.showLoading()
        }

        // The dialog is already showing at this point, so it has to be dismissed when no request
        // has loaded, for example if the button is tapped before loading finishes.
        val request = currentRequest ?: run {
            dialog.dismiss()
            return
        }

        // bindOnLifecycle ties the call to this activity's lifecycle, and observeOn moves both
        // callbacks to the main thread, where they touch dialogs and views.
        absenceApprovalProvider.approveRejectAbsenceRequest(
                userProvider.getUser(),
                request.type,
                request.id,
                ApprovalState.APPROVED
        )
                .bindOnLifecycle(this@ApproveDetailActivity)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer {
                            // Drops the cached pending-approvals entry under this key, because it
                            // was built before this request's state changed.
                            memoryCache.removeEntry("module_absences_all_pending_approvals")

                            dialog.dismiss()

                            ServiceProvider.get(LoggingService::class.java)
                                    .log(this, "Approve done")

                            // The snackbar is queued before finish() closes this screen.
                            SnackBarUtil.showSnackBarDelayed(
                                    getString(R.string.module_absences_approval_submitted_approve),
                                    SnackBarUtil.Style.NORMAL
                            )

                            finish()
                        },
                        Consumer {
                            val errorModel =
                                    ErrorResolver.resolveError(
                                            this,
                                            ApiException.fromThrowable(it)
                                    )
                            // Retry runs acceptRequest again with this same dialog, which switches
                            // it back to loading.
                            dialog.setConfirmListener { acceptRequest(dialog) }
                            dialog.showError(
                                    errorModel.title.toString(),
                                    errorModel.body.toString(),
                                    getString(R.string.core_general_cancel),
                                    getString(R.string.core_general_retry)
                            )

                            ServiceProvider.get(LoggingService::class.java).log(this, it)
                        }
                )

    }

    /**
     * Rejection path: with no reason configured for this absence type, the request is rejected
     * straight away with null feedback and no new dialog.
     */
    private fun cancelRequest() {

        if (!askDescription) {
            rejectRequest(null, null)
            return
        }
        val inputDialogFragment = InputDialogFragment.getInstance(
                getString(R.string.module_absences_approval_dialog_reject_title),
                getString(R.string.module_absences_approval_dialog_reject_hint),
                getString(R.string.core_general_cancel),
                getString(R.string.core_general_confirm),
                isDescriptionRequired
        )
        // The left button only closes the dialog; no request is sent.
        inputDialogFragment.btnLeftListener =
                View.OnClickListener {
                    inputDialogFragment.dismiss()
                }
        // The submitted text becomes the rejection feedback, and null for the old dialog makes
        // rejectRequest create its own blocking dialog.
        inputDialogFragment.textSubmittedListener = { text ->
            rejectRequest(text, null)
        }
        inputDialogFragment.show(supportFragmentManager, "RejectDialog")
    }

    /**
     * Same flow as acceptRequest but with REJECTED plus the optional feedback; a non-null
     * oldBlockingDialog again means a retry that reuses the dialog.
     */
    fun rejectRequest(rejectFeedback: String?, oldBlockingDialog: BlockingDialog?) {
        val dialog = oldBlockingDialog ?: BlockingDialog.createInstance(
                getString(R.string.module_absences_approval_request_rejecting),
                true
        )
        if (oldBlockingDialog == null) {
            dialog.show(supportFragmentManager, dialog.javaClass.getSimpleName())
        } else {
            dialog.showLoading()
        }
        // The feedback text, which may be null, goes into the log line before the request is sent.
        ServiceProvider.get(LoggingService::class.java)
                .log(this, "Reject clicked - Feedback: $rejectFeedback")


        val request = currentRequest ?: run {
            dialog.dismiss()
            return
        }
        // The feedback is passed as an extra argument; with askDescription false it is null.
        absenceApprovalProvider.approveRejectAbsenceRequest(
                userProvider.getUser(),
                request.type,
                request.id,
                ApprovalState.REJECTED, rejectFeedback
        )
                .bindOnLifecycle(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // Evicts the same cache key as the approve path, so both decisions invalidate
                    // the cached pending list.
                    memoryCache.removeEntry("module_absences_all_pending_approvals")

                    dialog.dismiss()

                    ServiceProvider.get(LoggingService::class.java).log(this, "Reject done")

                    SnackBarUtil.showSnackBarDelayed(
                            getString(R.string.module_absences_approval_submitted_reject),
                            SnackBarUtil.Style.NORMAL
                    )
                    finish()
                },
                        Consumer {
                            ServiceProvider.get(LoggingService::class.java).log(this, it.toString())
                            val errorModel =
                                    ErrorResolver.resolveError(
                                            this,
                                            ApiException.fromThrowable(it)
                                    )
                            dialog.showError(
                                    errorModel.title as String,
                                    errorModel.body as String,
                                    getString(
                                            R.string.core_general_cancel
                                    ),
                                    getString(
                                            R.string.core_general_retry
                                    )
                            )

                            // Retry repeats the rejection with the same feedback and dialog, so
                            // the user does not retype the reason.
                            dialog.setConfirmListener { rejectRequest(rejectFeedback, dialog) }

                        }
                )
    }

    /**
     * Fetches every pending approval for absenceGroupId and approvalType rather than one by id,
     * then picks out requestId. A failure hides the skeleton and shows the error view, whose retry
     * button calls this method again.
     */
    fun loadRequest(requestId: String) {
        loading_skeleton.showLoading(true)

        val loadingPendingApprovals: Observable<List<AbsenceApprovalModel>> =
                absenceApprovalProvider.fetchMyPendingApprovalsByType(
                        absenceGroupId,
                        approvalType
                )
                        .observeOn(AndroidSchedulers.mainThread())

        loadingPendingApprovals
                .bindOnLifecycle(this)
                .subscribe(
                        Consumer {
                            // When no approval has this id, onRequestLoaded is not called and
                            // currentRequest stays null.
                            val request: AbsenceApprovalModel? = it.find { approval ->
                                approval.id == requestId
                            }
                            request?.let { pendingApproval ->
                                onRequestLoaded(pendingApproval)
                            }
                        },
                        Consumer {
                            loading_skeleton.showLoading(false)

                            showError(error_view, it, View.OnClickListener {
                                loadRequest(requestId)
                            }, R.string.core_general_retry)
                        }
                )
    }

    /**
     * Rebuilds the rows from scratch, clearing first so a reload does not duplicate them. Row
     * order: summary, then approver for decided requests, divider, optional type description,
     * optional description, and absence type last.
     */
    private fun onRequestLoaded(pendingApproval: AbsenceApprovalModel) {
        this.adapterItems.clear()
        currentRequest = pendingApproval

        adapterItems.add(generateRequestSummary(pendingApproval.absencePeriod))

        // For an already approved or rejected request, the approver row is added and the footer is
        // hidden, so approve and reject are not offered again.
        if (pendingApproval.state == ApprovalState.REJECTED || pendingApproval.state == ApprovalState.APPROVED) {
            adapterItems.add(generateApproverView(pendingApproval.absencePeriod))
            footer.visibility = View.GONE
        }

        this.adapterItems.add(DividerModel(0f, 8f, 8f))


        if (showAbsenceTypedescription) {
            val label = getString(R.string.module_absences_approval_request_type)
            val priorityName = pendingApproval.absencePeriod.priority?.getTranslatedName(this)
            val model = TwoLineLabelListitemModel(label, priorityName, null)
            model.isEnabled = IsEnabled.ENABLED
            this.adapterItems.add(model)
        }

        // The description row is added only when the period has a non-null description.
        pendingApproval.absencePeriod.description?.let {
            val label = getString(R.string.module_absences_approval_detail_description_label)
            val descriptionModel = TwoLineLabelListitemModel(label, it, null)
            descriptionModel.isEnabled = IsEnabled.ENABLED

            adapterItems.add(descriptionModel)
        }


        val absenceType = pendingApproval.absencePeriod.absenceType
        val label = getString(R.string.module_absences_approval_detail_absence_type)
        val model = TwoLineLabelListitemModel(label, absenceType.label, null)
        model.isEnabled = IsEnabled.ENABLED
        adapterItems.add(model)

        // The skeleton is hidden and the slide-in animation started only after every row has been
        // added.
        loading_skeleton.showLoading(false)
        SlideInMaterialAnimation(lst_items, toolbar).startAnimation()

        adapter.notifyDataSetChanged()
    }

    /**
     * Builds the header row: the requester's avatar (null when there is no requester), the period
     * range, a day-count text and the state label. A request starting and ending on the same day
     * uses the single-day duration; a multi-day one uses formatPeriodString when totalDays is set
     * and an empty string when it is not.
     */
    private fun generateRequestSummary(pendingApproval: AbsencePeriod): AvatarTwoLineModel {
        val absenceDays = pendingApproval.let {
            val isSingleDayRequest = it.start.isSameDay(it.end)

            if (isSingleDayRequest) {
                absenceProvider.formatDurationToForSingleDay(this, it, true);
            } else {
                if (it.totalDays != null) {
                    formatPeriodString(this, it)
                } else {
                    ""
                }
            }
        }

        val requesterAvatarModel = pendingApproval.requester?.let {
            AvatarUserModel.normal(it)
        }
        val line3Model = absenceProvider.formatAbsenceStateToLabel(this, pendingApproval.state)
        val line2Model = absenceProvider.formatPeriodRange(pendingApproval)
        val avatarTwoLineModel =
                AvatarTwoLineModel(requesterAvatarModel, line2Model, absenceDays, null, line3Model)

        return avatarTwoLineModel
    }

    /**
     * An Approved state gives an "approved by" label above the current user's full name. Any other
     * state gives the user's name above the request's feedback. Both branches build the avatar
     * from userProvider's user.
     */
    private fun generateApproverView(request: AbsencePeriod): AvatarTwoLineLabelModel {
        if (request.state is AbsenceState.Approved) {
            val model = AvatarUserModel.normal(userProvider.getUser())
            val line1 = getString(R.string.module_absences_approval_request_approved_by)
            val line2 = userProvider.getUser().fullName
            return AvatarTwoLineLabelModel(
                    model,
                    line1,
                    line2,
                    null,
                    null
            )
        } else {
            val model = AvatarUserModel.normal(userProvider.getUser())
            val line1 = userProvider.getUser().fullName
            val line2 = request.feedback
            return AvatarTwoLineLabelModel(
                    model,
                    line1,
                    line2,
                    null,
                    null
            )
        }
    }


    /**
     * Picks the multi-day text by shift. Any shift other than AMPM reuses the single-day duration
     * text with " - " appended. AMPM formats totalDays as a day count, so totalDays 3 is passed as
     * 3.0f, and gives an empty string when totalDays is null.
     */
    private fun formatPeriodString(ctx: Context, period: AbsencePeriod): String {

        if (period.shift != AbsencePeriodShift.AMPM) {
            return absenceProvider.formatDurationToForSingleDay(
                    ctx, period, true
            ) + " - "
        } else {
            if (period.totalDays != null) {
                return absenceProvider.formatDaysToString(ctx, period.totalDays!!.toFloat())
            } else {
                return ""
            }
        }
    }
}
