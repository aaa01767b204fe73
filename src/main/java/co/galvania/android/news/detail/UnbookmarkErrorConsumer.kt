/*
 * Handles a failed unbookmark request by logging the throwable through the LoggingService and
 * showing it in the screen's error view, whose retry button reloads the screen with loadData.
 */
package co.galvania.android.news.detail

import android.view.View
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.error.view.ErrorView
import com.obravia.android.spencer.news.R
import io.reactivex.functions.Consumer

internal class UnbookmarkErrorConsumer<T>(
    private val activity: NewsDetailActivity
) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        ServiceProvider.get(LoggingService::class.java).log(activity, throwable)
        activity.showError(
            activity.findViewById<ErrorView>(R.id.newsDetailActivityErrorView),
            throwable,
            View.OnClickListener { activity.loadData() },
            R.string.core_general_retry
        )
    }

}
