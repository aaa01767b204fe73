package co.galvania.android.news.detail

import android.view.View

/**
 * [View.OnClickListener] for retrying after a failed bookmark call.
 *
 * @param consumer The BookmarkErrorConsumer as a reference to get the NewsDetailActivity.
 */
internal class BookmarkRetryListener(private val consumer: BookmarkErrorConsumer<*>) : View.OnClickListener {
  /**
   * Reload the news detail data.
   *
   * @param v The view of the clicked button.
   */
  override fun onClick(v: View) {
    // Repeats the full detail load, not the bookmark call; the clicked view is not used.
    consumer.activity.loadData()
  }
}
