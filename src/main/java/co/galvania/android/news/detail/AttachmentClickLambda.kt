package co.galvania.android.news.detail

import android.view.View
import co.galvania.android.core.media.File
import co.galvania.android.core.media.SpencerFileManager
import co.galvania.android.news.model.NewsItem

/**
 * Handles the click on an attachment in the news detail.
 */
internal class AttachmentClickLambda(
    private val file: File,
    private val attachmentList: List<File>,
    private val activity: NewsDetailActivity,
    private val newsData: NewsItem
) : (View, Int) -> Unit {

  /**
   * Track the click and open the file.
   *
   * @param view Current attachment view.
   * @param position Position of attachment.
   */
  override fun invoke(view: View, position: Int) {
    // The event is sent before the file opens, tying the current news id to this attachment's id;
    // position is unused.
    activity.eventHubManager.sendEvent(
        activity.applicationContext, "news", "linked_content_show",
        mapOf("publication_id" to activity.newsId,
            "linked_content_type" to "attachment",
            "linked_content_id" to file.id)
    )

    // The media is resolved from the file's signed URL at click time, not when the list was built.
    SpencerFileManager.openFile(activity, file, activity.mediaService.getMedia(file.signed_url))
  }
}
