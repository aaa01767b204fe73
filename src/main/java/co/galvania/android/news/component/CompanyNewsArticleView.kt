/*
 * Renders a news article row: bind fills in the title and a relative timestamp, then loadImage
 * sizes the header image from the media aspect ratio or hides parts of the row. The image is
 * fetched by loadImageForSize only once the header has a measured width. That fetch is triggered
 * by a one-shot pre-draw listener, registered on attach or, when bind runs on an already attached
 * view, from loadImage. Both listeners re-read the current model when they fire, so the most
 * recently bound media is used.
 */
package co.galvania.android.news.component

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.core.view.OneShotPreDrawListener
import co.selrania.android.ui.widget.MaskableLayout
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.media.Media
import co.galvania.android.core.spencerpicasso.SpencerPicasso
import co.galvania.android.core.utils.MathUtils
import co.galvania.android.core.utils.SpencerDateTimeFormat
import co.galvania.android.core.view.CoreItemView
import co.galvania.android.core.view.ImageView.applyStyle
import co.galvania.android.core.view.ImageView.ImageViewSource
import com.obravia.android.spencer.core.language.LocaleManager
import com.obravia.android.spencer.core.view.MediaImageView
import com.obravia.android.spencer.news.R
import com.squareup.picasso.Callback
import org.koin.core.inject

class CompanyNewsArticleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : CoreItemView<CompanyNewsArticleModel>(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * Resolved through Koin on first access and used for the request in loadImageForSize.
     */
    private val picasso: SpencerPicasso by inject()
    /**
     * Supplies the locale the relative timestamp is formatted in.
     */
    private val localeManager: LocaleManager by inject()

    override fun bind(model: CompanyNewsArticleModel, position: Int) {
        super.bind(model, position)
        // Hidden up front so a recycled row without media does not keep the previous article's
        // image container; loadImage shows it again.
        findViewById<MaskableLayout>(R.id.img_container).visibility = View.GONE

        findViewById<NoveTextView>(R.id.txt_article_title).text = model.title

        model.timeStamp?.let {
            findViewById<NoveTextView>(R.id.txt_timestamp).text = SpencerDateTimeFormat.calculateTimeSince(
                context,
                it,
                SpencerDateTimeFormat.Companion.StringVersion.FULL,
                localeManager.fetchPreferredLocale()
            )
            findViewById<NoveTextView>(R.id.txt_timestamp).visibility = View.VISIBLE
        } ?: run {
            // Runs when the timestamp is null, so a recycled row does not show a stale time.
            findViewById<NoveTextView>(R.id.txt_timestamp).visibility = View.GONE
        }

        // Reset because loadImage may have hidden the whole row for an earlier model.
        visibility = View.VISIBLE
        model.media?.let { loadImage(it, model.fixedAspectRation) }
    }

    /**
     * aspectRation, when given, overrides the ratio derived from the media.
     */
    private fun loadImage(imageViewSource: Pair<Media, ImageViewSource>, aspectRation: Float? = null) {
        visibility = View.VISIBLE
        findViewById<MaskableLayout>(R.id.img_container).visibility = View.VISIBLE

        val imageView = findViewById<MediaImageView>(R.id.img_header)
        imageView.visibility = View.VISIBLE

        if (!imageViewSource.second.imageUri.isNullOrBlank()) {
            val desiredAspectRatio = imageViewSource.first.aspect_ratio
            // An explicit ratio of exactly 0.0 hides the whole row and skips loading; a null ratio
            // still falls through to the default.
            if (desiredAspectRatio != null && desiredAspectRatio == 0.0) {
                imageView.visibility = View.GONE
                visibility = View.GONE
                return
            }
            imageView.setAspectRatio(aspectRation ?: calculateRatio(desiredAspectRatio).toFloat())
            imageView.setDominantMeasurement(0)
            // Already attached, so onAttachedToWindow will not run again for this model.
            if (isAttachedToWindow) OneShotPreDrawListener.add(this) {
                // Reads the model at draw time rather than imageViewSource, so a later bind before
                // the draw takes effect.
                val imageUri = model?.media?.second?.imageUri
                if (imageView.measuredWidth > 0 && !imageUri.isNullOrBlank()) {
                    loadImageForSize(imageUri, imageView.measuredWidth, imageView.measuredHeight)
                }
            }
        } else {
            // With no URI, a style turns the header into a styled placeholder; without a style the
            // whole row is hidden.
            if (imageViewSource.second.imageViewStyle != null) {
                findViewById<ImageView>(R.id.img_error).visibility = View.GONE
                imageView.applyStyle(
                    imageViewSource.second.imageViewStyle!!,
                    imageViewSource.second.emptyVisibility
                )
            } else {
                visibility = View.GONE
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Waits for the first pre-draw so the header has been measured; a width of 0 means it has
        // not been sized, and nothing is loaded.
        OneShotPreDrawListener.add(this) {
            val imageView = findViewById<MediaImageView>(R.id.img_header)
            if (imageView.measuredWidth > 0) {
                val imageUri = model?.media?.second?.imageUri
                if (imageUri != null) {
                    loadImageForSize(imageUri, imageView.measuredWidth, imageView.measuredHeight)
                }
            }
        }
    }

    /**
     * Null maps to 0.5625; any other value goes through MathUtils.constrain with 0.5625 and 1.0 as
     * bounds.
     */
    private fun calculateRatio(desiredAspectRatio: Double?): Double {
        return if (desiredAspectRatio == null) {
            0.5625
        } else MathUtils.constrain(desiredAspectRatio, 0.5625, 1.0)
    }

    /**
     * Resizes to the header's measured pixels and center-crops; the callback shows the error icon
     * only when the load fails.
     */
    internal fun loadImageForSize(uri: String, width: Int, height: Int) {
        val mediaImageView = findViewById<MediaImageView>(R.id.img_header)
        mediaImageView.visibility = View.VISIBLE
        val imageError = findViewById<ImageView>(R.id.img_error)
        // Cleared before the request so an earlier failure's icon does not linger while this URI
        // loads.
        imageError.visibility = View.GONE

        picasso.load(uri)
            .resize(width, height)
            .centerCrop()
            .into(mediaImageView, object : Callback {
                override fun onSuccess() {
                    findViewById<ImageView>(R.id.img_error).visibility = View.GONE
                }

                override fun onError(e: Exception) {
                    findViewById<ImageView>(R.id.img_error).visibility = View.VISIBLE
                }
            })
    }
}
