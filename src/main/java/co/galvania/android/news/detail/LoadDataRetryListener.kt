package co.galvania.android.news.detail

import android.view.View

/**
 * [View.OnClickListener] for retrying to load newsdetail.
 *
 * @param consumer The LoadDataErrorConsumer as a reference to get the NewsDetailActivity.
 */
internal class LoadDataRetryListener(private val consumer: LoadDataErrorConsumer<*>) : View.OnClickListener {
  /**
   * Retry loading newsdetail.
   *
   * @param v The view of the clicked button.
   */
  override fun onClick(v: View) {
    // Repeats the full load through the activity; the clicked view is not used.
    consumer.activity.loadData()
  }
}
