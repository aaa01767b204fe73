/*
 * Shows one absence right's remaining balance as a list of its time accounts. create() stores the
 * right in a companion field and also writes it, plus an optional config map, into the intent as
 * JSON. onCreate reads the right back, sets the toolbar title from its type label, attaches the
 * lazily built adapter and starts loadData. loadData fetches time accounts for the right's type
 * id, shows a skeleton while the request runs, and passes the result to showData or to an error
 * view whose retry calls loadData again.
 */
package co.galvania.android.absence.balance.detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.absences.R
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.absence.AbsenceProviderV2
import co.galvania.android.absence.model.AbsenceBalanceUnit
import co.galvania.android.absence.model.AbsenceRight
import co.galvania.android.absence.model.AbsenceTimeAccount
import co.galvania.android.core.app.CoreActivity
import co.galvania.android.core.components.ComponentLibrary
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.list.header.subheader.SubHeader
import co.galvania.android.core.components.skeleton.SkeletonViewGroup
import co.galvania.android.core.componentsv2.listcell.extended.normal.ListCellExtendedModel
import co.galvania.android.core.data.collection.MultiTypeBindableRecyclerViewAdapter
import co.galvania.android.core.extensions.plusAssign
import co.galvania.android.core.rx.bindOnLifecycle
import co.galvania.android.core.utils.SpencerDateTimeFormat
import com.obravia.android.spencer.core.utils.GsonParser
import com.google.gson.reflect.TypeToken
import io.reactivex.android.schedulers.AndroidSchedulers
import org.koin.android.ext.android.inject

class AbsenceBalanceDetailActivity : CoreActivity() {

    private val absenceProvider: AbsenceProviderV2 by inject()

    /**
     * Parsed only on first access. It is null when the extra is absent or the JSON fails to parse;
     * a parse failure is logged, not thrown.
     */
    private val moduleVariationConfig: Map<String, Any>? by lazy {
        val gsonParser = GsonParser.singleton
        intent?.extras?.getString(KEY_INTENT_MODULE_VARIATION_CONFIG)?.let {
            try {
                gsonParser.gson.fromJson<Map<String, Any>>(it,
                    object : TypeToken<Map<String, Any>>() {}.type)
            } catch (e: Exception) {
                ServiceProvider.get(LoggingService::class.java).log(gsonParser, e)
                null
            }
        }
    }

    private val adapter: MultiTypeBindableRecyclerViewAdapter<ComponentModel> by lazy {
        MultiTypeBindableRecyclerViewAdapter<ComponentModel>(
            this,
            ComponentLibrary.allTypes,
            null
        )
    }

    override fun getScreenName() = "screen_module_absences_balance_detail"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Overwrites the shared companion value with the copy from the intent. Without the extra,
        // the value from the last create() call stays. If neither exists, reading absenceRight
        // below throws UninitializedPropertyAccessException.
        intent?.extras?.getString(KEY_INTENT_ABSENCE_RIGHT)?.let {
            absenceRight = GsonParser.singleton.gson.fromJson(it, AbsenceRight::class.java)
        }
        setContentView(R.layout.absence_balance_detail_activity)
        findViewById<NoveTextView>(R.id.absencesBalanceDetailActivityToolbarTitle).text =
            absenceRight.absenceType.label
        initRecyclerView()
        loadData()
    }

    private fun initRecyclerView() {
        findViewById<RecyclerView>(R.id.lst_items).run {
            layoutManager = LinearLayoutManager(this@AbsenceBalanceDetailActivity)
            adapter = this@AbsenceBalanceDetailActivity.adapter
        }

    }

    private fun loadData() {
        // The subscription goes into compositeDisposable, and the result is delivered on the main
        // thread.
        compositeDisposable += absenceProvider.getUserTimeAccounts(absenceRight.absenceType.id)
            .bindOnLifecycle(this)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                findViewById<SkeletonViewGroup>(R.id.loading_skeleton).showLoading(true)
            }
            .doFinally {
                // doFinally runs on success, on error and on disposal, so the skeleton is hidden
                // in every case.
                findViewById<SkeletonViewGroup>(R.id.loading_skeleton).showLoading(false)
            }
            .subscribe(this::showData, { error ->
                showError(findViewById(R.id.error_view), error, View.OnClickListener {
                    // A retry subscribes again and adds another disposable to the same composite.
                    loadData()
                })
                ServiceProvider.get(LoggingService::class.java).log(this, error)
            })
    }

    private fun showData(timeAccounts: List<AbsenceTimeAccount>) {
        val list: ArrayList<ComponentModel> = arrayListOf()
        // The header is always the first row, even when no time account passes the filter.
        SubHeader(getString(R.string.module_absences_balance_detail_header_validity), null).apply { list.add(this) }
        // Keeps only accounts with a positive amount whose validTill is still in the future,
        // ordered by earliest validFrom. For example, an account with amount 0, or one that
        // expired yesterday, is dropped.
        list.addAll(timeAccounts
            .filter { it.amount > 0 && it.validTill.isAfterNow }
            .sortedBy { it.validFrom }
            .map {
                ListCellExtendedModel(formatDuration(it), formatRemaining(it))
            })
        // Replaces the whole collection and redraws every row, because no item-level diff is done.
        adapter.collection = list
        adapter.notifyDataSetChanged()
    }

    private fun formatDuration(timeAccount: AbsenceTimeAccount): String {
        // Prints the validity range from validFrom to validTill, using "-" as the separator.
        return SpencerDateTimeFormat.print(
            timeAccount.validFrom,
            timeAccount.validTill,
            null,
            "-",
            true
        )
    }

    private fun formatRemaining(timeAccount: AbsenceTimeAccount): String? {
        // The provider formats the amount according to its unit. Any unit other than DAYS or HOURS
        // gives an empty string, not null.
        return when (timeAccount.unit) {
            AbsenceBalanceUnit.DAYS -> absenceProvider.formatDaysToString(
                this,
                timeAccount.amount
            )
            AbsenceBalanceUnit.HOURS -> absenceProvider.formatHoursToString(
                this,
                timeAccount.amount
            )
            else -> ""
        }
    }

    companion object IntentFactory {
        private const val KEY_INTENT_MODULE_VARIATION_CONFIG = "MODULE_VARIATION_CONFIG"
        private const val KEY_INTENT_ABSENCE_RIGHT = "ABSENCE_RIGHT"
        /**
         * Set through create() and also carried in the intent as JSON, so onCreate restores it
         * when the activity is recreated in a new process.
         */
        private lateinit var absenceRight: AbsenceRight

        /**
         * Sets the companion field before building the intent, so the activity can use it even if
         * the extra is never read.
         */
        fun create(context: Context, absenceRight: AbsenceRight, moduleVariationConfig: Map<String, Any>?) : Intent {
            this.absenceRight = absenceRight
            return Intent(context, AbsenceBalanceDetailActivity::class.java).apply {
                // The config map may be null, and it is serialized as given.
                putExtra(KEY_INTENT_MODULE_VARIATION_CONFIG, GsonParser.singleton.GsonDataToString(moduleVariationConfig))
                putExtra(KEY_INTENT_ABSENCE_RIGHT, GsonParser.singleton.gson.toJson(absenceRight))
            }
        }
    }
}
