/*
 * Handles a failed data refresh by logging the error and showing it in the fragment's error view
 * with a retry button.
 */
package co.galvania.android.absence.request.edit

import android.view.View
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.absences.R
import co.galvania.android.core.error.view.ErrorView
import io.reactivex.functions.Consumer

/** Fallback on error while refreshing data. */
internal class RefreshDataErrorConsumer(private val fragment: RequestEditAbsencePeriodFragment) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        ServiceProvider.get(LoggingService::class.java).log(fragment, throwable)

        // Requires the fragment to still have a view that contains R.id.error_view.
        val errorView = fragment.view!!.findViewById<ErrorView>(R.id.error_view)
        // Tapping retry calls the fragment's refreshData; the button uses the shared retry label.
        fragment.showError(errorView, throwable, View.OnClickListener { fragment.refreshData() }, R.string.core_general_retry)
    }
}
