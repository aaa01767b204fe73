/*
 * Shows the user's absence balances for one absence type group as a list, and opens a detail
 * screen for rows that support it. onCreate inflates the layout, attaches the adapter and then
 * calls refreshData. refreshData fetches balance pairs from AbsenceProviderV2 and turns them into
 * sorted list rows. Each row gets a subtitle and a clickable state, and both depend on the group's
 * settings from AbsenceTypeProvider. The module variation config travels as a JSON string in the
 * intent, is parsed back lazily, and is passed on to the detail screen.
 */
package co.galvania.android.absence.balance

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import co.selrania.android.kotlin.join
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.absences.R
import co.galvania.android.absence.AbsenceProviderV2
import co.galvania.android.absence.AbsenceTypeProvider
import co.galvania.android.absence.balance.detail.AbsenceBalanceDetailActivity
import co.galvania.android.absence.model.AbsenceBalanceUnit
import co.galvania.android.absence.model.AbsenceRight
import co.galvania.android.absence.model.AbsenceRightBalance
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.components.ComponentLibrary
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.components.list.divider.DividerModel
import co.galvania.android.core.components.list.twoline.normal.TwoLineListitemModel
import co.galvania.android.core.data.collection.MultiTypeBindableRecyclerViewAdapter
import co.galvania.android.core.error.view.ErrorView
import co.galvania.android.core.rx.bindOnLifecycle
import co.galvania.android.core.utils.trimTrailingZeros
import co.galvania.android.core.view.ImageView.ImageViewSource
import com.obravia.android.spencer.core.utils.GsonParser
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.absences_balance_activity.*
import org.koin.android.ext.android.getKoin

class AbsenceBalanceActivity : CoreActivity() {

    companion object IntentFactory {

        const val KEY_INTENT_ABSENCE_TYPE_GROUP_ID = "absence_type_group_id"
        const val KEY_INTENT_MODULE_VARIATION_CONFIG = "module_variation_config"

        /**
         * The config map is serialized to a JSON string so it fits in a string extra. The group id
         * may be null, and is then stored as a null extra.
         */
        fun create(context: Context, absenceGroupId: String?, moduleVariationConfig: Map<String, Any>?): Intent =
            Intent(context, AbsenceBalanceActivity::class.java).apply {
                putExtra(KEY_INTENT_ABSENCE_TYPE_GROUP_ID, absenceGroupId)
                putExtra(KEY_INTENT_MODULE_VARIATION_CONFIG, GsonParser.singleton.GsonDataToString(moduleVariationConfig))
            }
    }

    override val moduleAnalyticsName = "absences"


    /**
     * This is parsed from the JSON extra on first access. It is null when the extra is missing;
     * when parsing throws, the exception is logged and null is returned.
     */
    private val moduleVariationConfig: Map<String, Any>? by lazy {
        GsonParser.singleton.run {
            intent.extras?.getString(KEY_INTENT_MODULE_VARIATION_CONFIG)?.let {
                try {
                    gson.fromJson<Map<String, Any>>(it, object : TypeToken<Map<String, Any>>() {}.type)
                } catch (e: Exception) {
                    ServiceProvider.get(LoggingService::class.java).log(this, e)
                    null
                }
            }
        }
    }

    private val moduleVariation: String by lazy {
        (moduleVariationConfig!!["translation_prefix"] as? String)!!
    }

    private val absenceTypeGroupId: String by lazy {
        intent.getStringExtra(KEY_INTENT_ABSENCE_TYPE_GROUP_ID) ?: ""
    }

    /**
     * Both providers are resolved from the Koin root scope on first use, not at construction.
     */
    private val absenceV2Provider: AbsenceProviderV2 by lazy {
        getKoin().rootScope.get<AbsenceProviderV2>()
    }

    private val absenceTypeProvider: AbsenceTypeProvider by lazy {
        getKoin().rootScope.get<AbsenceTypeProvider>()
    }

    private val adapter: MultiTypeBindableRecyclerViewAdapter<ComponentModel> by lazy {
        MultiTypeBindableRecyclerViewAdapter<ComponentModel>(this, ComponentLibrary.allTypes, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.absences_balance_activity)
        initRecyclerView()
        // The adapter is attached before loading starts, so results always have a list to land in.
        refreshData()
    }

    private fun initRecyclerView() {
        lst_items.adapter = adapter
        lst_items.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
    }

    /**
     * The subscription is kept in compositeDisposable. The loading skeleton is shown on subscribe
     * and hidden on terminate, which covers success and error alike. Results are handled on the
     * main thread because they touch views.
     */
    internal fun refreshData() {
        compositeDisposable.add(
            absenceV2Provider
                .getUserAbsenceTypeGroupBalances(absenceTypeGroupId)
                .bindOnLifecycle(this)
                .doOnSubscribe { showLoadingView(loading_skeleton, true) }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnTerminate { showLoadingView(loading_skeleton, false) }
                .subscribe(
                    { balances ->
                        adapter.setCollection(mapBalancesToUIElements(balances))
                        // setCollection replaces the rows, and this call redraws the whole list.
                        lst_items.adapter?.notifyDataSetChanged()
                    },
                    {
                        // Retry calls refreshData again, which adds a new subscription to
                        // compositeDisposable.
                        showError(error_view as ErrorView, it, View.OnClickListener { refreshData() })
                        ServiceProvider.get(LoggingService::class.java).log(this, it)
                    }
                )
        )
    }

    private fun mapBalancesToUIElements(balances: List<Pair<AbsenceRight, AbsenceRightBalance>>): List<ComponentModel> {
        // The sort key puts null amounts last (9999999) and zero amounts just before them
        // (8888888). Every other row sorts by its type's sortPosition. For example, amounts 3, 0
        // and null with sortPosition 2 come out in that order, as long as sortPosition stays below
        // 8888888.
        return balances
            .sortedBy { if (it.second.amount == null) 9999999 else if (it.second.amount == 0f) 8888888 else it.first.absenceType.sortPosition }
            .map {
                val absenceRight = it.first
                val absenceBalance = it.second

                val shouldShowBalanceDetail = shouldShowBalanceDetail(absenceRight, absenceBalance)

                // The title is the type label with its first letter capitalized. The chevron icon
                // appears only on rows that can open the detail screen.
                TwoLineListitemModel(
                    absenceRight.absenceType.label.capitalize(),
                    getBalanceSubtitle(absenceRight, absenceBalance),
                    null,
                    if (shouldShowBalanceDetail) ImageViewSource.icon(R.drawable.ico_chevron) else null
                ).apply {
                    // A null or zero balance is always disabled. Otherwise the row is clickable
                    // when detail is available, and merely enabled when it is not.
                    enabled = if (absenceBalance.amount == null || absenceBalance.amount == 0f) {
                        IsEnabled.DISABLED
                    } else if (shouldShowBalanceDetail) {
                        IsEnabled.ENABLED_WITH_CLICK
                    } else {
                        IsEnabled.ENABLED
                    }
                    // The click handler captures this row's AbsenceRight, so each row opens its
                    // own detail.
                    onClick = if (shouldShowBalanceDetail) { _: View, _: Int -> openBalanceDetail(absenceRight) } else null
                }
            }
            .join(DividerModel(16f))
    }

    /**
     * The subtitle is empty when the type is not shown in balances, and is the "none" string when
     * the amount is null. An amount of exactly 1 uses the singular string. Any other amount fills
     * {{amount}} in the plural string. For example, 2.5f gives "2.5" before trimTrailingZeros is
     * applied. Units other than DAYS and HOURS give an empty string.
     */
    private fun getBalanceSubtitle(absenceRight: AbsenceRight, balance: AbsenceRightBalance) =
        if (absenceRight.absenceType.showInBalance) {
            if (balance.amount != null) {
                when (balance.unit) {
                    AbsenceBalanceUnit.DAYS -> if (balance.amount == 1f) {
                        getString(R.string.module_absences_absence_balance_day)
                    } else {
                        getString(R.string.module_absences_absence_balance_days)
                            .replace("{{amount}}", balance.amount.toString().trimTrailingZeros())

                    }
                    AbsenceBalanceUnit.HOURS -> if (balance.amount == 1f) {
                        getString(R.string.module_absences_absence_balance_hour)
                    } else {
                        getString(R.string.module_absences_absence_balance_hours)
                            .replace("{{amount}}", balance.amount.toString().trimTrailingZeros())
                    }
                    else -> ""
                }
            } else {
                getString(R.string.module_absences_balance_overview_balance_none)
            }
        } else {
            ""
        }

    internal fun openBalanceDetail(absenceRight: AbsenceRight) {
        // The same parsed config is forwarded, so it is null here whenever parsing failed in this
        // activity.
        startActivity(AbsenceBalanceDetailActivity.create(this, absenceRight, moduleVariationConfig))
    }

    override fun getScreenName(): String = "screen_module_absences_balances_overview"

    private fun shouldShowBalanceDetail(absenceRight: AbsenceRight, balance: AbsenceRightBalance): Boolean {
        // The group is looked up by id in the provider's types for every row. Detail is offered
        // only when that group exists and has time accounts, the type requires a balance, and the
        // amount is non-null and non-zero.
        val absenceTypeGroup = absenceTypeProvider.types.firstOrNull { it.id == absenceTypeGroupId }
        return absenceTypeGroup != null && absenceTypeGroup.hasTimeAccounts && absenceRight.absenceType.requiresBalance && balance.amount != 0f && balance.amount != null
    }
}
