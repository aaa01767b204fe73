/*
 * Fills a search result article cell from its model each time bind runs. The left image area
 * starts hidden and is shown only when the model has an image source. A source with a URI loads
 * remotely, and a callback switches between the header image and an error icon. A source without a
 * URI just gets a style applied. The title, description and right icon are then set in every case.
 */
package co.galvania.android.core.componentsv2.listcell.search

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView

import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.MaskableLayout
import co.selrania.android.ui.widget.NoveImageView
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.view.CoreItemView
import co.galvania.android.core.view.ImageView.applyStyle

import com.obravia.android.spencer.core.view.MediaImageView
import com.squareup.picasso.Callback

class ListCellSearchArticleView : CoreItemView<ListCellSearchArticleModel> {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    override fun bind(model: ListCellSearchArticleModel, position: Int) {
        super.bind(model, position)

        // hide image container for now and show it later
        findViewById<MaskableLayout>(R.id.img_container).visibility = View.INVISIBLE

        // INVISIBLE rather than GONE keeps the container's space in the layout, so the text sits
        // in the same place whether or not an image is present.
        model.imgLeft?.let { imgLeft ->
            findViewById<MaskableLayout>(R.id.img_container).visibility = View.VISIBLE
            // The header is made visible again here because a failed load on an earlier bind may
            // have set it to GONE.
            findViewById<MediaImageView>(R.id.img_header).visibility = View.VISIBLE
            if (imgLeft.imageUri != null) {
                findViewById<MediaImageView>(R.id.img_header).loadImage(imgLeft.imageUri, object : Callback {
                    override fun onSuccess() {
                        // A successful load hides any error icon left from earlier.
                        findViewById<ImageView>(R.id.img_error).visibility = View.GONE
                    }

                    // On failure the error icon takes the header's place.
                    override fun onError(e: Exception) {
                        findViewById<MediaImageView>(R.id.img_header).visibility = View.GONE
                        findViewById<ImageView>(R.id.img_error).visibility = View.VISIBLE
                    }
                }, "image")
            } else {
                // Without a URI nothing is loaded, and the source's style alone decides what the
                // header shows.
                findViewById<MediaImageView>(R.id.img_header).applyStyle(imgLeft.imageViewStyle)
            }
        }

        findViewById<NoveTextView>(R.id.txt_article_title).text = model.title

        findViewById<NoveTextView>(R.id.txt_article_description).text = model.description

        findViewById<NoveImageView>(R.id.ico_right).applyStyle(model.iconRight)
    }
}
