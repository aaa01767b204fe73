/*
 * Shows the result of an absence request in a modal: each failed period appears as one row per
 * requested day, followed by its error message, under a title and a description. createInstance
 * serializes the requested, failed and non-working periods to JSON in the arguments bundle through
 * the shared gson, and the fragment parses them back lazily on first access. onViewCreated
 * attaches the adapter, then loadData builds the rows and loadFooter binds the close button. That
 * button clears cached absence data, may show a snackbar, and finishes the host activity.
 */
package co.galvania.android.absence.request.result

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.absences.R
import co.galvania.android.absence.AbsenceProviderV2
import co.galvania.android.absence.AbsenceTypeProvider
import co.galvania.android.absence.calendar.listitem.AbsenceDayDetailModel
import co.galvania.android.absence.model.AbsenceNoneWorkingPeriod
import co.galvania.android.absence.model.AbsencePeriod
import co.galvania.android.absence.model.AbsencePeriodError
import co.galvania.android.absence.model.AbsencePeriodShift
import co.galvania.android.absence.model.AbsencePeriodShiftDeSerializer
import co.galvania.android.absence.model.AbsenceState
import co.galvania.android.absence.model.AbsenceStateDeSerializer
import co.galvania.android.absence.modelv2.ErrorWrapper
import co.galvania.android.core.app.modal.ModalFragment
import co.galvania.android.core.components.ComponentLibrary
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.list.footers.FooterButtonRightModel
import co.galvania.android.core.components.list.footers.FooterButtonRightView
import co.galvania.android.core.components.list.singleline.SingleLineTextStyle
import co.galvania.android.core.components.list.textbox.SingleLineModel
import co.galvania.android.core.components.warning.WarningModel
import co.galvania.android.core.data.collection.MultiTypeBindableRecyclerViewAdapter
import co.galvania.android.core.storage.MemoryCache
import co.galvania.android.core.view.ImageView.ImageViewSource
import co.galvania.android.core.view.ImageView.ImageViewStyle

import com.obravia.android.spencer.core.user.UserProvider
import com.obravia.android.spencer.core.utils.GsonParser
import com.obravia.android.spencer.core.utils.SnackBarUtil
import com.obravia.android.spencer.core.utils.date.DateTimeConverter
import com.obravia.android.spencer.core.utils.gson.CharSequenceTypeAdapter
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken

import org.joda.time.DateTime
import org.koin.android.ext.android.inject

class AbsenceRequestResultFragment : ModalFragment() {
    /**
     * Each dependency is resolved through Koin on first use, not at construction, so the fragment
     * can be created by createInstance before injection is touched.
     */
    private val memoryCache by lazy { inject<MemoryCache<String, Any>>().value }
    private val absenceTypeProvider by lazy { inject<AbsenceTypeProvider>().value }
    private val absenceProvider by lazy { inject<AbsenceProviderV2>().value }
    private val userProvider by lazy { inject<UserProvider>().value }

    // Parse failures are logged; a missing result still fails fast
    private val errorPeriods
            by lazy {
                // A missing error key throws here rather than showing an empty result.
                val json = arguments!!.getString(KEY_ERROR_PERIODS)!!
                var parsed: List<AbsencePeriodError>? = null
                try {
                    // The TypeToken keeps the generic List element type at runtime, so Gson builds
                    // AbsencePeriodError objects instead of maps.
                    parsed = gson.gson.fromJson<List<AbsencePeriodError>>(
                        json,
                        object :
                            TypeToken<List<AbsencePeriodError>>() {}.type
                    )
                } catch (e: Exception) {
                    ServiceProvider.get(LoggingService::class.java).log(gson, e)
                }
                parsed!!
            }

    private val nonWorkingPeriods by lazy {
        // If the key is missing or the JSON fails to parse, parsed stays null and the !! below
        // throws, as it does for errorPeriods.
        val json = arguments!!.getString(KEY_NON_WORKING)
        var parsed: List<AbsenceNoneWorkingPeriod>? = null
        if (json != null) {
            try {
                parsed = gson.gson.fromJson<List<AbsenceNoneWorkingPeriod>>(
                    json,
                    object : TypeToken<List<AbsenceNoneWorkingPeriod>>() {}.type
                )
            } catch (e: Exception) {
                ServiceProvider.get(LoggingService::class.java).log(gson, e)
            }
        }
        parsed!!
    }
    /**
     * This is the full set of submitted periods; it is read only in the close handler, where its
     * size is compared against the failed ones.
     */
    private val allRequests by lazy {
        val json = arguments!!.getString(
            KEY_ALL_PERIODS
        )
        var parsed: List<AbsencePeriod>? = null
        if (json != null) {
            try {
                parsed = gson.gson.fromJson<List<AbsencePeriod>>(
                    json,
                    object : TypeToken<List<AbsencePeriod>>() {}.type
                )
            } catch (e: Exception) {
                ServiceProvider.get(LoggingService::class.java).log(gson, e)
            }
        }
        parsed!!
    }

    /**
     * The adapter needs a context, so it must first be accessed after the fragment is attached. It
     * registers every standard component type plus the layout that renders AbsenceDayDetailModel
     * rows.
     */
    private val adapter by lazy {
        MultiTypeBindableRecyclerViewAdapter<ComponentModel>(
            context!!,
            ComponentLibrary.allTypes.toMutableList().apply {
                add(
                    Pair(
                        R.layout.absences_day_detail_listitemview,
                        AbsenceDayDetailModel::class.java
                    )
                )
            },
            null
        )
    }

    /**
     * The cast needs an inflated view, so this is valid only after onCreateView has returned a
     * layout containing R.id.footer.
     */
    private val footerView by lazy { requireView().findViewById<View>(R.id.footer) as FooterButtonRightView }

    override fun getScreenName(): String? {
        return null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.absence_request_result_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.lst_items).layoutManager =
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.lst_items).adapter = adapter

        // The first read of errorPeriods and nonWorkingPeriods happens here, so any parse failure
        // surfaces when the view is created.
        loadData(errorPeriods, nonWorkingPeriods)
        loadFooter()
    }

    private fun loadData(
        list: List<AbsencePeriodError>,
        nonWorkingPeriods: List<AbsenceNoneWorkingPeriod>
    ) {
        // One row per requested day, followed by the error of that period
        val dataList = list.map { apiException ->
            apiException.absencePeriod.days.map { day ->
                generateListitem(apiException.absencePeriod, day, nonWorkingPeriods)
            }.toMutableList().apply {
                add(generateErrorDescriptionListitem(apiException.error))
            }
        }.flatten()

        val titleModel = SingleLineModel(
            getString(R.string.module_absences_request_result_title),
            SingleLineTextStyle.Heading2
        )
        val descriptionModel = SingleLineModel(
            getString(R.string.module_absences_request_result_description),
            SingleLineTextStyle.Paragraph1
        )

        // The title and description always come first, so with the example above the adapter gets
        // 8 items.
        val collection = ArrayList<ComponentModel>().apply {
            add(titleModel)
            add(descriptionModel)
            addAll(dataList)
        }
        adapter.setCollection(collection)
        // The collection is replaced as a whole, so the entire list is redrawn.
        adapter.notifyDataSetChanged()
    }

    private fun loadFooter() {
        // The close label is bound to the footer's cancel slot, which is why its click is handled
        // by setOnClickCancelListener.
        footerView.bind(
            FooterButtonRightModel(
                null,
                getString(R.string.core_general_close)
            )
        )

        footerView.setOnClickCancelListener {
            // Clearing the cached periods and this user's balance makes later screens load fresh
            // data that includes whatever was submitted.
            memoryCache.removeEntry("module_absence_all_api_periods")

            memoryCache.removeEntry("module_absences_balance_" + userProvider.uuid)
            ServiceProvider.get(LoggingService::class.java).log(this, "Submit done")

            // Only some of the requests failed, so part of them was submitted
            if (allRequests.size != errorPeriods.size) {
                // Only the counts are compared: with 5 requested and 2 failed, 3 were submitted
                // and the snackbar shows. With 5 failed, nothing is shown.
                SnackBarUtil.showSnackBarDelayed(
                    getString(R.string.module_absences_request_review_partially_submitted),
                    SnackBarUtil.Style.NORMAL
                )
            }

            // If the fragment is already detached, activity is null and nothing is closed.
            this.activity?.finish()
        }
    }

    private fun generateListitem(
        errorPeriod: AbsencePeriod,
        day: DateTime,
        list: List<AbsenceNoneWorkingPeriod>
    ): ComponentModel {
        // A day inside any non-working period gets a muted icon colour. An empty list makes any
        // false, so the highlight colour is used.
        val hasNonWorking = list.any { it.containsDay(day) }

        return AbsenceDayDetailModel(
            ImageViewStyle(
                absenceTypeProvider.findDrawableResourceIdForGroupIdOrDefault(
                    errorPeriod.absenceType.groupId,
                    AbsenceTypeProvider.AbsenceRequestDuration.fromPeriodShift(errorPeriod.shift),
                    null
                ),
                if (hasNonWorking) R.color.neutral_5 else R.color.icons_highlight
            ), 4,
            absenceProvider.formatDateToString(day),
            errorPeriod.absenceType.label,
            null,
            false
        )
    }

    /**
     * Only the first entry of the error data is shown. When data is null or empty, a generic
     * unknown-error text is used instead.
     */
    private fun generateErrorDescriptionListitem(apiException: ErrorWrapper): ComponentModel =
        WarningModel(
            ImageViewSource(
                ImageViewStyle(
                    R.drawable.ico_error_small,
                    R.color.status_3
                ), 8
            ),
            apiException.data?.firstOrNull()?.message
                ?: getString(R.string.core_general_alert_error_body_unknown),
            WarningModel.TYPE.ERROR,
            72.0f,
            0.0f,
            16.0f,
            16.0f
        )

    companion object {
        private const val KEY_ERROR_PERIODS = "error_periods"
        private const val KEY_NON_WORKING = "non_working_periods"
        private const val KEY_ALL_PERIODS = "all_periods"
        private const val KEY_MODULE_VARIATION = "module_variation"

        // The same Gson instance writes the arguments in createInstance and reads them in the lazy
        // parsers, so the custom adapters for DateTime, shift and state are applied in both
        // directions. The date format string applies only to types without their own adapter.
        val gson by lazy {
            GsonParser.Companion.fromGson(
                GsonBuilder()
                    .registerTypeAdapter(CharSequence::class.java, CharSequenceTypeAdapter())
                    .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                    .registerTypeAdapter(
                        DateTime::class.java,
                        DateTimeConverter()
                    )
                    .registerTypeAdapter(
                        AbsencePeriodShift::class.java,
                        AbsencePeriodShiftDeSerializer()
                    )
                    .registerTypeAdapter(
                        AbsenceState::class.java,
                        AbsenceStateDeSerializer()
                    )
                    .enableComplexMapKeySerialization().create()
            )
        }

        // The lists are stored as JSON strings instead of objects, so the bundle holds only
        // strings and the fragment can rebuild them from its arguments alone.
        fun createInstance(
            requestedPeriods: List<AbsencePeriod>,
            failedAbsencePeriods: List<AbsencePeriodError>,
            nonWorkingPeriods: List<AbsenceNoneWorkingPeriod>,
            moduleVariation: String
        ): AbsenceRequestResultFragment {
            return AbsenceRequestResultFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_ERROR_PERIODS, gson.GsonDataToString(failedAbsencePeriods))
                    putString(KEY_NON_WORKING, gson.GsonDataToString(nonWorkingPeriods))
                    putString(KEY_ALL_PERIODS, gson.GsonDataToString(requestedPeriods))
                    putString(KEY_MODULE_VARIATION, moduleVariation)
                }
            }
        }
    }
}
