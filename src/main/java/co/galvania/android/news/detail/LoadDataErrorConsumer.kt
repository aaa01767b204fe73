package co.galvania.android.news.detail

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.error.view.ErrorView
import com.obravia.android.spencer.news.R
import io.reactivex.functions.Consumer

/**
 * ErrorConsumer for loading newsdetail.
 * Logs error and shows a retry option for reloading newsdetail.
 *
 * @param activity The NewsDetailActivity as a reference to get the retry listener context and data.
 */
internal class LoadDataErrorConsumer<T>(val activity: NewsDetailActivity) : Consumer<Throwable> {
  /**
   * Show errorView with retry option.
   *
   * @param throwable The thrown exception.
   */
  override fun accept(throwable: Throwable) {
    // Logging runs before the view is touched, so the failure is recorded whatever happens when
    // the error is shown.
    ServiceProvider.get(LoggingService::class.java).log(activity, throwable)

    val errorView = activity.findViewById<ErrorView>(R.id.newsDetailActivityErrorView)
    // Retry calls loadData again, reloading all detail data through the same path that failed.
    activity.showError(errorView, throwable, LoadDataRetryListener(this), R.string.core_general_retry)
  }
}
