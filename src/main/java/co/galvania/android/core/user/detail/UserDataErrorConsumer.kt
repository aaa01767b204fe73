/*
 * Handles a Throwable from the user detail child fragment. It first logs the error against the
 * owner fragment. If the owner's view contains an error view, it also makes the top gradient
 * visible. It then shows the error there, with a click listener that calls loadUserData again to
 * retry.
 */
package co.galvania.android.core.user.detail

import android.view.View
import android.widget.ImageView
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.core.R
import co.galvania.android.core.error.view.ErrorView
import io.reactivex.functions.Consumer

internal class UserDataErrorConsumer(
    private val owner: UserDetailChildFragment
) : Consumer<Throwable> {

    override fun accept(e: Throwable) {

        val loggingService = ServiceProvider.get(LoggingService::class.java)
        loggingService.log(owner, e)

        val view = owner.requireView()

        // When the view has no error view, the error is only logged.
        if (view.findViewById<ErrorView?>(R.id.error_view) != null) {
            view.findViewById<ImageView>(R.id.top_gradient).visibility = View.VISIBLE

            owner.showError(view.findViewById(R.id.error_view), e, View.OnClickListener {
                owner.loadUserData()
            })
        }
    }
}
