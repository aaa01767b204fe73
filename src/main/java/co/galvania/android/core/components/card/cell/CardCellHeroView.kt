/*
 * Shows one header image for a card cell, sized from the width and height query parameters in its
 * URI. bind hands the model's image source to loadImage, which hides the whole view, applies a
 * placeholder style, or sets the header's aspect ratio. The download waits for layout: a one-shot
 * pre-draw listener, added on attach or at once if already attached, passes the header's measured
 * size to loadImageForSize. loadImageForSize shows the loader during the download and swaps to the
 * error view on failure.
 */
package co.galvania.android.core.components.card.cell

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import androidx.core.view.OneShotPreDrawListener
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveImageView
import co.selrania.android.utils.uri.UriUtils
import co.galvania.android.core.animation.SpencerLoaderView
import co.galvania.android.core.spencerpicasso.SpencerPicasso
import co.galvania.android.core.utils.MathUtils
import co.galvania.android.core.view.CoreItemView
import co.galvania.android.core.view.ImageView.applyStyle
import co.galvania.android.core.view.ImageView.ImageViewSource
import com.obravia.android.spencer.core.view.MediaImageView
import com.squareup.picasso.Callback
import org.koin.core.inject

class CardCellHeroView : CoreItemView<CardCellHeroModel> {

    /**
     * Resolved from Koin lazily, on first access.
     */
    val picasso: SpencerPicasso by inject()

    /**
     * Each of these getters calls findViewById again on every access; nothing is cached.
     */
    private val img_header: MediaImageView
        get() = findViewById(R.id.img_header)
    private val img_loader: SpencerLoaderView
        get() = findViewById(R.id.img_loader)
    private val img_error: NoveImageView
        get() = findViewById(R.id.img_error)


    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun bind(model: CardCellHeroModel, position: Int) {
        super.bind(model, position)

        loadImage(model.imageViewSource)
    }

    private fun loadImage(imageViewSource: ImageViewSource) {

        visibility = View.VISIBLE
        img_header.visibility = View.VISIBLE

        // Blank URIs skip parsing entirely and go to the style or hide branches below.
        if (!imageViewSource.imageUri.isNullOrBlank()) {

            val (width, height) = parseImageDimensionsFromUri(imageViewSource.imageUri!!)
            // Only an explicit zero hides the cell. A missing parameter gives null, which never
            // equals 0f, so it falls through to calculateRatio's default.
            if (height == 0f || width == 0f) {
                img_header.visibility = View.GONE
                visibility = View.GONE
            } else {
                // A fixed ratio on the model wins over the one computed from the URI.
                img_header.aspectRatio = model?.fixedAspectRatio ?: calculateRatio(width, height)
                img_header.dominantMeasurement = 0
                // Already attached, so onAttachedToWindow will not run again for this model.
                if (isAttachedToWindow)
                    OneShotPreDrawListener.add(
                        this,
                        Runnable {
                            // The model is read when the listener fires, not when it was added, so
                            // a later bind's URI is the one used.
                            val imageUri = model?.imageViewSource?.imageUri
                            // An unmeasured or zero-width header loads nothing, which avoids a
                            // resize to zero width.
                            if (img_header.measuredWidth > 0 && imageUri != null)
                                loadImageForSize(imageUri, img_header.measuredWidth, img_header.measuredHeight)
                        })

            }
        } else if (imageViewSource.imageViewStyle != null) {
            img_loader.visibility = View.GONE
            img_error.visibility = View.GONE
            img_header.applyStyle(imageViewSource.imageViewStyle, imageViewSource.emptyVisibility)
        } else
            visibility = View.GONE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Fires once before the next draw, after layout has measured the header. If no model is
        // bound yet, the null URI check skips the load.
        OneShotPreDrawListener.add(
            this,
            Runnable {
                // Once the header is measured, load the image sized to fit it
                val imageUri = model?.imageViewSource?.imageUri

                if (img_header.measuredWidth > 0 && imageUri != null)
                    loadImageForSize(imageUri, img_header.measuredWidth, img_header.measuredHeight)
            })

    }

    private fun parseImageDimensionsFromUri(uri: String): Pair<Float?, Float?> {
        val parameters = UriUtils.getParameters(Uri.parse(uri))

        // A value that is not a number makes toFloat throw NumberFormatException; an absent key
        // gives null.
        val height = parameters["height"]?.toFloat()
        val width = parameters["width"]?.toFloat()

        return width to height
    }

    /**
     * The ratio is height over width. For example, 800 wide by 600 high gives 0.75, passed to
     * MathUtils.constrain with bounds 0.5625 and 1. If either side is null, the result is 0.5625.
     */
    private fun calculateRatio(width: Float?, height: Float?): Float {
        return if (height != null && width != null)
            MathUtils.constrain(
                height / width,
                0.5625f,
                1f
            );
        else
            0.5625f
    }


    /**
     * Resizing to the header's measured pixels with centerCrop fills the header exactly. The
     * loader stays visible until Picasso reports success or error.
     */
    internal fun loadImageForSize(
        uri: String,
		width: Int,
        height: Int
    ) {

        img_header.visibility = View.VISIBLE
        img_loader.visibility = View.VISIBLE
        img_error.visibility = View.GONE

        picasso.load(uri)
            .resize(width, height)
            .centerCrop()
            .into(img_header, object : Callback {
                override fun onSuccess() {
                    img_loader.visibility = View.GONE
                    img_error.visibility = View.GONE
                }

                override fun onError(e: Exception) {
                    img_loader.visibility = View.GONE
                    img_error.visibility = View.VISIBLE
                }

            })
    }

}
