/*
 * Shows a modal list of error alerts, one for each error entry parsed from the JSON bodies of
 * failed absence-period requests. create() stores the failure map in a companion field, and
 * onViewCreated passes it to loadData, which parses each ApiException body into an ErrorWrapper,
 * flattens their data lists and binds alert cells to the adapter. The modal's close button is
 * hidden from onStart until onStop. onDestroy clears the stored map unless the activity is
 * changing configurations, so create() must run before each new screen is shown.
 */
package co.galvania.android.absence.request.error

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.absences.R
import co.galvania.android.absence.model.AbsencePeriodGroup
import co.galvania.android.absence.modelv2.ErrorWrapper
import co.galvania.android.core.api.apiexception.ApiException
import co.galvania.android.core.app.modal.ModalFragment
import co.galvania.android.core.components.ComponentLibrary
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.core.PaddingModel
import co.galvania.android.core.componentsv2.alert.AlertModel
import co.galvania.android.core.componentsv2.listcell.alert.ListCellAlertModel
import co.galvania.android.core.data.collection.MultiTypeBindableRecyclerViewAdapter
import com.obravia.android.spencer.core.utils.GsonParser
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.absences_request_error_detail_fragment.view.*

class RequestAbsenceErrorFragment : ModalFragment(R.layout.absences_request_error_detail_fragment) {

    // Lazy because it calls context!!, so it must first be touched after the fragment is attached;
    // onViewCreated is its first use.
    private val adapter by lazy {
        MultiTypeBindableRecyclerViewAdapter<ComponentModel>(
            context!!,
            ComponentLibrary.allTypes,
            null
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().lst_items.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().lst_items.adapter = adapter

        loadData(errorPeriods)
    }

    // A null map binds an empty list. Any exception with a null errorBody, or a body Gson cannot
    // parse, adds no cells.
    private fun loadData(absencePeriodErrors: Map<AbsencePeriodGroup, ApiException>?) {
        getModalActivity()?.hideCloseButton()
        if (absencePeriodErrors == null) {
            adapter.collection = emptyList()
            adapter.notifyDataSetChanged()
        } else {
            val errorWrappers: List<ErrorWrapper> = absencePeriodErrors.values.mapNotNull {
                it.errorBody?.let { errorBody ->
                    val parser = GsonParser.singleton
                    try {
                        // The anonymous TypeToken gives Gson the ErrorWrapper type to build. A
                        // parse failure is logged, and the null result is dropped by mapNotNull.
                        parser.gson.fromJson<ErrorWrapper>(errorBody, object : TypeToken<ErrorWrapper>() {}.type)
                    } catch (e: Exception) {
                        ServiceProvider.get(LoggingService::class.java).log(parser, e)
                        null
                    }
                }
            }
            // Wrappers whose data is null are skipped and the rest are concatenated. For example,
            // two wrappers with 2 and 1 entries give 3 alert cells.
            val errorDatas = errorWrappers.mapNotNull { it.data }.flatten()
            val list: List<ComponentModel> = errorDatas.map {
                // The entry's message is used if present. Otherwise the unknown-error string is
                // used, or an empty label when the fragment has no context.
                val label =
                    it?.message ?: context?.getString(R.string.core_general_alert_error_body_unknown) ?: ""
                ListCellAlertModel(AlertModel.Factory.error(label)).apply {
                    paddingModel = PaddingModel(16f, 8f, 16f, 8f)
                }
            }
            adapter.collection = list
            adapter.notifyDataSetChanged()
        }
    }

    override fun onStart() {
        super.onStart()
        getModalActivity()?.hideCloseButton()
    }

    override fun onStop() {
        super.onStop()
        getModalActivity()?.showCloseButton()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared static map so it is not held after this fragment, unless the activity
        // is being recreated; a new screen needs another create().
        if (activity?.isChangingConfigurations != true) {
            errorPeriods = null
        }
    }

    companion object {

        // Handed over by create() and kept until the fragment is destroyed
        private var errorPeriods: Map<AbsencePeriodGroup, ApiException>? = null

        @JvmStatic
        fun create(errorPeriods: Map<AbsencePeriodGroup, ApiException>): RequestAbsenceErrorFragment {
            // The map is held in a static field, so the latest call replaces it for every instance
            // created afterwards.
            RequestAbsenceErrorFragment.errorPeriods = errorPeriods
            return RequestAbsenceErrorFragment()
        }
    }

    override fun getScreenName() = "screen_module_absences_error_detail"
}
