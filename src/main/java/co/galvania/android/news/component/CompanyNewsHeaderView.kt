/*
 * A list item view for a news article header. It shows the title, a relative timestamp, an
 * optional header image, optional left and right counters and a wrapping row of tag components.
 * bind fills the text, counters and tags from the model, and loadImage sizes the image from the
 * media's aspect ratio. The image is only downloaded once the view is attached and measured:
 * onAttachedToWindow passes the measured header size to loadImageForSize, whose Picasso callbacks
 * switch between the loader and error views.
 */
package co.galvania.android.news.component

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.view.doOnPreDraw
import androidx.recyclerview.widget.RecyclerView

import co.selrania.android.ui.widget.MaskableLayout
import co.selrania.android.ui.widget.NoveImageView
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.animation.SpencerLoaderView
import co.galvania.android.core.components.ComponentLibrary
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.core.PaddingModel
import co.galvania.android.core.data.collection.MultiTypeBindableRecyclerViewAdapter
import co.galvania.android.core.media.Media
import co.galvania.android.core.spencerpicasso.SpencerPicasso
import co.galvania.android.core.utils.MathUtils
import co.galvania.android.core.utils.SpencerDateTimeFormat
import co.galvania.android.core.view.CoreItemView
import co.galvania.android.core.view.ImageView.applyStyle

import com.obravia.android.spencer.core.view.MediaImageView
import com.obravia.android.spencer.news.R
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.squareup.picasso.Callback

class CompanyNewsHeaderView : CoreItemView<CompanyNewsHeaderModel> {

    /**
     * The Picasso wrapper comes lazily from Koin's root scope, so it is resolved on first use.
     */
    private val picasso by getKoin().rootScope.inject<SpencerPicasso>()

    // Views of the inflated layout, looked up on every access
    private val txt_article_title: NoveTextView get() = findViewById(R.id.txt_article_title)
    private val txt_timestamp: NoveTextView get() = findViewById(R.id.txt_timestamp)
    private val container_image: MaskableLayout get() = findViewById(R.id.container_image)
    private val txt_counter_left: NoveTextView get() = findViewById(R.id.txt_counter_left)
    private val img_counter_left: NoveImageView get() = findViewById(R.id.img_counter_left)
    private val txt_counter_right: NoveTextView get() = findViewById(R.id.txt_counter_right)
    private val img_counter_right: NoveImageView get() = findViewById(R.id.img_counter_right)
    private val container_right: LinearLayout get() = findViewById(R.id.container_right)
    private val container_tags: RecyclerView get() = findViewById(R.id.container_tags)
    private val img_header: MediaImageView get() = findViewById(R.id.img_header)
    private val img_loader: SpencerLoaderView get() = findViewById(R.id.img_loader)
    private val img_error: ImageView get() = findViewById(R.id.img_error)

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun bind(model: CompanyNewsHeaderModel, position: Int) {
        super.bind(model, position)
        txt_article_title.text = model.title
        txt_timestamp.text = SpencerDateTimeFormat.calculateTimeSince(
            context,
            model.timeStamp,
            SpencerDateTimeFormat.Companion.StringVersion.FULL
        )

        // Reset before each bind, because loadImage can hide the whole item and recycled views
        // would otherwise stay hidden.
        visibility = View.VISIBLE
        // Missing media or a null signed_url hides only the image container. A non-null but blank
        // url still reaches loadImage, which then hides the entire item.
        model.media?.let {
            if (it.signed_url == null) {
                container_image.visibility = View.GONE
            } else {
                container_image.visibility = View.VISIBLE
                loadImage(it)
            }
        } ?: run {
            container_image.visibility = View.GONE
        }

        // Every counter view starts hidden, so counts from a previous binding never carry over.
        // Only counts present in the model are shown again.
        txt_counter_left.visibility = View.GONE
        img_counter_left.visibility = View.GONE
        txt_counter_right.visibility = View.GONE
        img_counter_right.visibility = View.GONE
        container_right.visibility = View.GONE

        // Only a right count makes container_right visible. The left counter has no container to
        // toggle.
        model.rightCount?.run {
            container_right.visibility = View.VISIBLE
            txt_counter_right.apply {
                text = this@run.toString()
                visibility = View.VISIBLE
            }
            // The icon style is applied only when the model supplies a counter image.
            model.rightCounterImage?.run { img_counter_right.applyStyle(imageViewStyle) }
        }
        model.leftCount?.run {
            txt_counter_left.apply {
                text = this@run.toString()
                visibility = View.VISIBLE
            }
            model.leftCounterImage?.run { img_counter_left.applyStyle(imageViewStyle) }
        }

        // A row-wrapping flexbox lets tags flow onto extra lines. The layout manager is replaced
        // on every bind.
        container_tags.layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        val listComponents = ComponentLibrary.listComponents
        // The padding is written into the model's own tag objects. A null tag list stays null and
        // is handed to the adapter as is.
        val tags = model.tags?.apply {
            forEach {
                it.paddingModel = PaddingModel(0f, 4f, 4f, 0f)
            }
        }
        // A fresh adapter is built on every bind from the shared component library and this
        // model's tags.
        container_tags.adapter = MultiTypeBindableRecyclerViewAdapter(
            context,
            listComponents,
            tags
        )
        (container_tags.adapter as MultiTypeBindableRecyclerViewAdapter<ComponentModel>).notifyDataSetChanged()
    }

    /**
     * Prepares the header's shape without downloading anything. A blank url or an aspect ratio of
     * exactly 0.0 hides the whole item. Any other ratio goes through calculateRatio before being
     * set on img_header.
     */
    private fun loadImage(media: Media) {
        visibility = View.VISIBLE
        img_header.visibility = View.VISIBLE
        if (!media.signed_url.isNullOrBlank()) {
            if (media.aspect_ratio?.equals(0.0) == true) {
                img_header.visibility = View.GONE
                visibility = View.GONE
            } else {
                img_header.setAspectRatio(calculateRatio(media.aspect_ratio).toFloat())
                img_header.setDominantMeasurement(0)
            }
        } else {
            visibility = View.GONE
        }
    }

    /**
     * doOnPreDraw waits until layout has given img_header a size. A width of 0 skips the load,
     * since there would be nothing to resize to.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        doOnPreDraw {
            if (img_header.measuredWidth > 0) {
                model?.media?.signed_url?.let {
                    loadImageForSize(it, img_header.measuredWidth, img_header.measuredHeight)
                }
            }
        }
    }

    // Falls back to 9:16 and keeps the ratio between 9:16 and square
    private fun calculateRatio(desiredAspectRatio: Double?): Double {
        // A null ratio becomes 0.5625. Otherwise the value is clamped, so 0.8 passes unchanged,
        // 0.4 becomes 0.5625 and 1.5 becomes 1.0.
        return if (desiredAspectRatio == null)
            0.5625
        else
            MathUtils.constrain(desiredAspectRatio, 0.5625, 1.0)
    }


    /**
     * Load an image from a given url into the header image
     * @param width Number of pixels
     * @param height Number of pixels
     */
    private fun loadImageForSize(
        uri: String,
        width: Int,
        height: Int
    ) {
        // The loader is shown and any earlier error icon is cleared before the request starts.
        // Both callbacks hide the loader again.
        img_header.visibility = VISIBLE
        img_loader.visibility = VISIBLE
        img_error.visibility = GONE
        // Resizing to the measured header size and then centre-cropping fills the view exactly at
        // the ratio set in loadImage.
        picasso.load(uri)
            .resize(width, height)
            .centerCrop()
            .into(img_header, object : Callback {
                override fun onSuccess() {
                    img_loader.visibility = GONE
                    img_error.visibility = GONE
                }

                // On failure the error icon replaces the loader, and img_header itself stays
                // visible.
                override fun onError(e: Exception) {
                    img_loader.visibility = GONE
                    img_error.visibility = VISIBLE
                }
            })
    }

}
