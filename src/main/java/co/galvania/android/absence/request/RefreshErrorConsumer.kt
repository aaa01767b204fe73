/*
 * Handles a failed refresh by logging it and, if the layout has an error view, showing the error
 * with a retry that reruns the refresh.
 */
package co.galvania.android.absence.request

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.absences.R
import co.galvania.android.absence.modelv2.AbsenceTypeGroup
import co.galvania.android.core.error.view.ErrorView
import io.reactivex.functions.Consumer

// consume a propagated error by displaying an ErrorView
internal class RefreshErrorConsumer(
    val fragment: RequestAbsenceDaysFragment,
    val absenceTypeGroup: AbsenceTypeGroup
) : Consumer<Throwable> {
    
    override fun accept(throwable: Throwable) {
        ServiceProvider.get(LoggingService::class.java).log(fragment, throwable)
        // view!! needs the fragment to still have a view, and the retry listener reads this
        // consumer's public fields.
        if (fragment.view!!.findViewById<ErrorView>(R.id.error_view) != null) {
            fragment.showError(
                fragment.view!!.findViewById<ErrorView>(R.id.error_view),
                throwable,
                RetryRefreshClickListener(this)
            )
        }
    }
}
