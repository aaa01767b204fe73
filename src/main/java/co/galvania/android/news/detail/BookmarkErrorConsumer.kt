package co.galvania.android.news.detail

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.error.view.ErrorView
import com.obravia.android.spencer.news.R
import io.reactivex.functions.Consumer

/**
 * ErrorConsumer for the bookmark call.
 * Logs error and shows a retry option that reloads the news detail data.
 *
 * @param activity The NewsDetailActivity as a reference to get the retry listener context and data.
 */
internal class BookmarkErrorConsumer<T>(val activity: NewsDetailActivity) : Consumer<Throwable> {
  /**
   * Show errorView with retry option.
   *
   * @param throwable The thrown exception.
   */
  override fun accept(throwable: Throwable) {
    // Logging runs before anything touches the view, so the failure is recorded whatever happens
    // when the error is shown.
    ServiceProvider.get(LoggingService::class.java).log(activity, throwable)

    val errorView = activity.findViewById<ErrorView>(R.id.newsDetailActivityErrorView)
    // The retry listener reloads the whole detail through loadData rather than repeating only the
    // bookmark request.
    activity.showError(errorView, throwable, BookmarkRetryListener(this), R.string.core_general_retry)
  }
}
