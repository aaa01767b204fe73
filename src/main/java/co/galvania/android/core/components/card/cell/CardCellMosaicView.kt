/*
 * Fills up to four image slots of a mosaic card from the model's URL list, in list order. URLs
 * after the fourth are ignored. A slot with no matching URL is not touched, so a reused view keeps
 * that slot's earlier image. Each present URL goes to that slot's own MediaImageView.loadImage.
 */
package co.galvania.android.core.components.card.cell

import android.content.Context
import android.util.AttributeSet
import co.selrania.android.spencer.core.R
import co.galvania.android.core.view.CoreItemView
import com.obravia.android.spencer.core.view.MediaImageView
import com.squareup.picasso.Callback

class CardCellMosaicView : CoreItemView<CardCellMosaicModel> {

    private val img_1: MediaImageView
        get() = findViewById(R.id.img_1)
    private val img_2: MediaImageView
        get() = findViewById(R.id.img_2)
    private val img_3: MediaImageView
        get() = findViewById(R.id.img_3)
    private val img_4: MediaImageView
        get() = findViewById(R.id.img_4)

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun bind(model: CardCellMosaicModel, position: Int) {
        super.bind(model, position)

        // getOrNull returns null past the end. With two URLs, only img_1 and img_2 load, while
        // img_3 and img_4 are left as they were.
        model.images.getOrNull(0)?.let { loadImage(img_1, it) }
        model.images.getOrNull(1)?.let { loadImage(img_2, it) }
        model.images.getOrNull(2)?.let { loadImage(img_3, it) }
        model.images.getOrNull(3)?.let { loadImage(img_4, it) }
    }

    private fun loadImage(target: MediaImageView, url: String) {

		target.loadImage(url, object : Callback {
			override fun onSuccess() {

			}

			override fun onError(e: Exception) {

			}
		}, "image")

    }

}
