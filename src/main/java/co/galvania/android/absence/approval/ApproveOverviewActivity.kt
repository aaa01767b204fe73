/*
 * Shows the pending absence approvals of one approval type for an absence group and lets the user
 * approve them all at once. The companion's create puts three intent extras: the request type as
 * JSON, a translation prefix used to build string keys for the title and empty state, and the
 * group id. onCreate sets up the list and footer, then loadData fetches, filters and sorts the
 * approvals, and onDataReceived stores them in absencePeriods and rebuilds the adapter items.
 * approveAll sends one approve request per stored period and counts the failures. Depending on
 * that count it finishes the screen, shows an error, or offers a retry that reuses the same
 * dialog; refreshData clears the cached pending approvals and reloads.
 */
package co.galvania.android.absence.approval

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import co.selrania.android.kotlin.getString
import co.selrania.android.kotlin.join
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.absences.R
import co.galvania.android.absence.AbsenceProviderV2
import co.galvania.android.absence.api.responsev2.ApprovalState
import co.galvania.android.absence.api.responsev2.ApprovalType
import co.galvania.android.absence.approval.api.ApproveRejectApiResponse
import co.galvania.android.absence.modelv2.AbsenceApprovalModel
import co.galvania.android.core.analytic.SpencerAbsensesAnalytics
import co.galvania.android.core.analytics.TimeKeeper
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.components.ComponentLibrary
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.components.dialog.BlockingDialog
import co.galvania.android.core.components.list.avatar.model.AvatarUserModel
import co.galvania.android.core.components.list.avatar.twoline.AvatarTwoLineModel
import co.galvania.android.core.components.list.divider.DividerModel
import co.galvania.android.core.components.list.footers.FooterButtonRightModel
import co.galvania.android.core.components.list.footers.FooterButtonRightView
import co.galvania.android.core.data.collection.MultiTypeBindableRecyclerViewAdapter
import co.galvania.android.core.rx.bindOnLifecycle
import co.galvania.android.core.storage.MemoryCache
import co.galvania.android.core.view.ImageView.ImageViewStyle

import com.obravia.android.spencer.core.bus.events.SnackBarEvent
import com.obravia.android.spencer.core.user.UserProvider
import com.obravia.android.spencer.core.utils.GsonParser
import com.obravia.android.spencer.core.utils.SnackBarUtil
import com.google.gson.reflect.TypeToken

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function

import kotlinx.android.synthetic.main.absences_approve_overview_activity.*

import org.koin.android.ext.android.inject

import retrofit2.Response

/**
 * Reads its inputs lazily from the intent, so the request type is parsed only when onCreate first
 * needs it.
 */
class ApproveOverviewActivity : CoreActivity() {

    /**
     * Assigned in initRecyclerView, which must run before loadListeners registers the click
     * listener on it.
     */
    lateinit var adapter: MultiTypeBindableRecyclerViewAdapter<ComponentModel>
    /**
     * The same list instance is handed to the adapter, so onDataReceived clears and refills it in
     * place and then notifies, rather than replacing it.
     */
    private val adapterItems: ArrayList<ComponentModel> = ArrayList(10)

    /**
     * Holds the last loaded approvals without dividers; the footer's approve-all button reads it
     * at click time.
     */
    var absencePeriods: List<AbsenceApprovalModel> = emptyList()

    private val absenceProvider: AbsenceProviderV2 by inject()
    private val absenceApprovalProvider: AbsenceApprovalProvider by inject()
    private val userProvider: UserProvider by inject()
    internal val memoryCache: MemoryCache<String, Any> by inject()

    private val spencerAbsenceAnalytics: SpencerAbsensesAnalytics by inject()
    private val timeKeeper: TimeKeeper by inject()

    private val KEY_APPROVE_ALL_LOADING: String = "approve_all_loading"

    /**
     * When the extra is missing or Gson throws, parsed stays null and the not-null assertion
     * throws on first access, which happens in onCreate when the title is built.
     */
    private val requestType: ApprovalType by lazy {
        val gsonParser = GsonParser.singleton
        val json = intent.getStringExtra(KEY_INTENT_REQUEST_TYPE)
        var parsed: ApprovalType? = null
        if (json != null) {
            try {
                parsed = gsonParser.gson.fromJson<ApprovalType>(json, object : TypeToken<ApprovalType>() {}.type)
            } catch (e: Exception) {
                ServiceProvider.get(LoggingService::class.java).log(gsonParser, e)
            }
        }
        parsed!!
    }

    /**
     * Falls back to an empty string when the intent has no extras or no prefix.
     */
    private val translationPrefix: String by lazy {
        val extras = intent?.extras
        extras?.getString(KEY_TRANSLATION_PREFIX) ?: ""
    }

    val absenceGroupId: String by lazy {
        val extras = intent?.extras
        extras?.getString(KEY_ABSENCE_GROUP_ID) ?: ""
    }

    /**
     * setContentView must come before any synthetic view access, and loadEmpty sets the
     * empty-state texts before loadData can make that view visible.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.absences_approve_overview_activity)

        txt_title.text = generateTitle(requestType)

        initRecyclerView()
        loadEmpty()
        loadListeners()

        loadData(requestType)
    }

    override fun onStart() {
        super.onStart()
    }


    /**
     * Every snack bar event received here clears the cached approvals and reloads the list.
     */
    override fun onReceivedSnackBarEvent(event: SnackBarEvent) {
        super.onReceivedSnackBarEvent(event)
        this.refreshData()
    }

    private fun initRecyclerView() {
        adapter = MultiTypeBindableRecyclerViewAdapter(this, ComponentLibrary.allTypes, adapterItems)
        this.lst_items.adapter = adapter
        this.lst_items.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    }

    private fun loadListeners() {
        adapter.setItemClickListener { _, position ->
            openItem(position)
        }

        (footer as FooterButtonRightView).also {
            it.bind(FooterButtonRightModel(
                    getString(R.string.module_absences_approval_overview_approve_button)
            ))
            it.setOnClickAcceptListener(View.OnClickListener {
                // A null dialog makes approveAll create and show a new blocking dialog.
                approveAll(absencePeriods, null)
            })
        }
    }

    /**
     * On retry the same dialog is passed back in, so it switches to its loading state instead of
     * being shown a second time.
     */
    internal fun approveAll(absencePeriods: List<AbsenceApprovalModel>, oldBlockingDialog: BlockingDialog?) {
        val dialog = oldBlockingDialog ?: BlockingDialog.createInstance(getString(R.string.module_absences_approval_request_approving_all), true)
        if (oldBlockingDialog == null) {
            dialog.show(this.supportFragmentManager, dialog.javaClass.simpleName)
        } else {
            dialog.showLoading()
        }

        // flatMap runs one request per period and can emit responses in any order, so failures are
        // matched back by id. Each error becomes a synthetic FAILED response, so one failure never
        // aborts the batch, and toList waits for all of them. Example: with 3 periods and 1
        // network error the list has 3 responses, 1 of them FAILED, giving a failed list of size
        // 1.
        Observable.fromIterable(absencePeriods)
                .flatMap { request ->
                    absenceApprovalProvider
                            .approveRejectAbsenceRequest(userProvider.user, requestType, request.id, ApprovalState.APPROVED)
                            .onErrorResumeNext(Function { _: Throwable ->
                                Observable.just(Response.success(ApproveRejectApiResponse(request.id, "FAILED", "")))
                            })
                }
                .toList()
                .map { responseList ->
                    // Collect the periods whose approval failed
                    val failedResponses = ArrayList<AbsenceApprovalModel>()
                    // Responses from the server whose state is FAILED count as failures too; a
                    // null body makes the assertion throw, which reaches the error branch below.
                    responseList.filter { it.body()!!.state == "FAILED" }.forEach { failedResponse ->
                        absencePeriods.firstOrNull { it.id == failedResponse.body()!!.id }?.also { failedResponses.add(it) }
                    }
                    failedResponses
                }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // The timer starts when the batch is subscribed and its entry is removed on
                    // success.
                    timeKeeper.addTimer(KEY_APPROVE_ALL_LOADING)
                }
                .doOnSuccess {
                    timeKeeper.getIntervalAndRemove(KEY_APPROVE_ALL_LOADING)?.toInt()
                }
                .bindOnLifecycle(this)
                .subscribe({ failedList ->
                    memoryCache.removeEntry("module_absences_all_pending_approvals")
                    // With an empty absencePeriods list nothing is sent, the failed list is empty,
                    // and the screen takes this success path and finishes.
                    if (failedList.size == 0) {
                        dialog.dismiss()
                        memoryCache.removeEntry("module_absences_all_pending_approvals")
                        ServiceProvider.get(LoggingService::class.java).log(this, "Approve all done")
                        SnackBarUtil.showSnackBarDelayed(getString(R.string.module_absences_approval_submitted_approve_all), SnackBarUtil.Style.NORMAL)
                        finish()
                    } else if (failedList.size == absencePeriods.size) {
                        ServiceProvider.get(LoggingService::class.java).log(this, "Approval all complete failure $failedList")
                        dialog.showError(
                                getString(R.string.module_absences_approval_request_approving_all_failed_title),
                                getString(R.string.module_absences_approval_request_approving_all_failed_body),
                                null,
                                getString(R.string.core_general_ok)) {
                            refreshData()
                            dialog.dismiss()
                        }
                        // The dismiss listener reloads the list however the dialog is closed, not
                        // only through the OK button.
                        dialog.dialog?.setOnDismissListener {
                            refreshData()
                        }
                    } else {
                        ServiceProvider.get(LoggingService::class.java).log(this, "Approval all partial failure $failedList")
                        dialog.showError(
                                getString(R.string.module_absences_approval_request_approving_all_failed_title),
                                getString(R.string.module_absences_approval_request_approving_all_partial_failed_body),
                                null,
                                getString(R.string.core_general_ok)) {
                            refreshData()
                            dialog.dismiss()
                        }
                        dialog.dialog?.setOnDismissListener {
                            refreshData()
                        }
                    }
                }, { error ->
                    ServiceProvider.get(LoggingService::class.java).log(this, error)
                    // The retry callback calls approveAll again with the same periods and reuses
                    // this dialog.
                    dialog.showError(this, error) {
                        approveAll(absencePeriods, dialog)
                    }
                    dialog.dialog?.setOnDismissListener {
                        refreshData()
                    }
                })
    }

    /**
     * Removes the pending-approvals entry from memoryCache before reloading the same request type.
     */
    internal fun refreshData() {
        memoryCache.removeEntry("module_absences_all_pending_approvals")
        loadData(requestType)
    }

    /**
     * Dividers and any rows without an AbsenceApprovalModel fail the safe casts, so clicks on them
     * do nothing.
     */
    private fun openItem(position: Int) {
        (adapter.collection?.get(position) as? AvatarTwoLineModel)?.datamodel.let { it as? AbsenceApprovalModel? }?.also {
            startActivity(ApproveDetailActivity.create(this, absenceGroupId, it.id, it.requester.fullName, it.type))
        }
    }

    /**
     * Keeps only the approvals whose type matches the requested one and sorts them by start
     * ascending. The skeleton is shown on subscribe and hidden on either success or error. An
     * error shows the error view, whose retry button calls loadData again with the same type.
     */
    internal fun loadData(type: ApprovalType) {
        absenceApprovalProvider.fetchMyPendingApprovalsByType(absenceGroupId, type)
                .map { it.filter { state -> state.type == type } }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    this.loading_skeleton.showLoading(true)
                }
                .doOnTerminate {
                    this.loading_skeleton.showLoading(false)
                }
                .bindOnLifecycle(this)
                .subscribe({
                    onDataReceived(it.sortedBy { it.start })
                }, {
                    ServiceProvider.get(LoggingService::class.java).log(this, it)
                    showError(error_view, it, View.OnClickListener {
                        loadData(type)
                    }, R.string.core_general_retry)
                })
    }

    /**
     * Builds the string keys from translationPrefix; when getString returns null, the key itself
     * is shown as the text.
     */
    private fun loadEmpty() {
        empty.updateTitle(getString(translationPrefix + "_approve_overview_empty_title")
                ?: translationPrefix + "_approve_overview_empty_title")
        empty.updateSubtitle(getString(translationPrefix + "_approve_overview_empty_subtitle")
                ?: translationPrefix + "_approve_overview_empty_subtitle")
    }

    /**
     * Counts the adapter's items, dividers included, after a rebuild.
     */
    private fun checkEmptyState() {
        if(adapter.itemCount == 0) {
            empty.show()
        } else {
            empty.hide()
        }
    }

    /**
     * Replaces absencePeriods and rebuilds every row; join combines the row models with
     * DividerModel(72f) before they go into the adapter.
     */
    private fun onDataReceived(approvals: List<AbsenceApprovalModel>) {
        absencePeriods = approvals
        adapterItems.clear()

        val viewModels = approvals.map {
            AvatarTwoLineModel(
                    AvatarUserModel.normal(it.requester),
                    it.requester.fullName,
                    absenceApprovalProvider.formatPeriodString(this, it.absencePeriod),
                    ImageViewStyle(R.drawable.ico_chevron, R.color.icons),
                    null
            ).also { viewModel ->
                viewModel.datamodel = it
                // This state marks the row as clickable, and the adapter's click listener then
                // routes the tap to openItem.
                viewModel.isEnabled = IsEnabled.ENABLED_WITH_CLICK
            }
        }.join(DividerModel(72f))

        adapterItems.addAll(viewModels)
        adapter.notifyDataSetChanged()

        checkEmptyState()
    }

    /**
     * SHIFT_SWAP and UNKNOWN return null, so those types get no title text. The other two build
     * their title from the prefix and fall back to the raw key.
     */
    private fun generateTitle(state: ApprovalType): String? {
        return when (state) {
            ApprovalType.ABSENCE_PERIOD_REQUEST -> getString(translationPrefix + "_approve_overview_title_request")
                    ?: translationPrefix + "_approve_overview_title_request"
            ApprovalType.ABSENCE_PERIOD_CANCELLATION -> getString(translationPrefix + "_approve_overview_title_cancellation")
                    ?: translationPrefix + "_approve_overview_title_cancellation"
            ApprovalType.SHIFT_SWAP -> null
            ApprovalType.UNKNOWN -> null
        }
    }

    /**
     * create serializes the request type with the same Gson singleton that requestType later uses
     * to parse it, so the extra keys here must match what the lazy properties read.
     */
    companion object IntentFactory {
        const val KEY_INTENT_REQUEST_TYPE = "KEY_REQUEST_TYPES"
        const val KEY_TRANSLATION_PREFIX = "KEY_TRANSLATION_PREFIX"
        const val KEY_ABSENCE_GROUP_ID = "KEY_ABSENCE_GROUP_ID"

        fun create(context: Context, translationPrefix: String, absenceGroupId: String, requestType: ApprovalType): Intent {
            return Intent(context, ApproveOverviewActivity::class.java).apply {
                putExtra(KEY_INTENT_REQUEST_TYPE, GsonParser.singleton.GsonDataToString(requestType))
                putExtra(KEY_TRANSLATION_PREFIX, translationPrefix)
                putExtra(KEY_ABSENCE_GROUP_ID, absenceGroupId)
            }
        }
    }

    /**
     * Reports a fixed screen name for this activity.
     */
    override fun getScreenName() = "screen_module_absences_approval_overview"
}
