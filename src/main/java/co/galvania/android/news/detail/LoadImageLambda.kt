package co.galvania.android.news.detail

import co.galvania.android.core.media.Media
import co.galvania.android.news.model.NewsItem
import com.obravia.android.spencer.core.view.MediaImageView

/**
 * Loads the news image sized to the media's aspect ratio.
 */
internal class LoadImageLambda(
    private val media: Media,
    private val activity: NewsDetailActivity,
    private val newsData: NewsItem
) : (MediaImageView?) -> Unit {

  /**
   * Load the image for the media's aspect ratio.
   *
   * @param imageView Current image view.
   */
  override fun invoke(imageView: MediaImageView?) {
    // The passed image view, which may be null, is ignored; the activity loads the signed URL
    // sized from aspect_ratio.
    activity.loadImageForSize(media.aspect_ratio, media.signed_url)
  }
}
