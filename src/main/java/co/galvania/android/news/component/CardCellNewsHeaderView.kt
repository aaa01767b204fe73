/*
 * Binds a CardCellNewsHeaderModel into a header row with a styled timestamp icon, a relative
 * publish time, a title and two optional counters. bind first hides all four counter views, then
 * fills the parts that are always shown. Only when showLikesAndComments is true does it call
 * displayLikesAndComments, which reveals the counters that have a value. Because bind can run
 * again on the same view, this reset-then-reveal order keeps counters from an earlier model from
 * staying on screen.
 */
package co.galvania.android.news.component

import android.content.Context
import android.util.AttributeSet
import android.view.View
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.utils.SpencerDateTimeFormat
import co.galvania.android.core.view.CoreItemView
import co.galvania.android.core.view.ImageView.applyStyle
import com.obravia.android.spencer.core.view.MediaImageView
import com.obravia.android.spencer.news.R

class CardCellNewsHeaderView : CoreItemView<CardCellNewsHeaderModel> {
    constructor(context: Context) : super(context)

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes
    )

    override fun bind(
        model: CardCellNewsHeaderModel,
        position: Int
    ) {
        super.bind(model, position)

        // Every bind starts with the counters hidden, and only displayLikesAndComments turns them
        // back on, so a model without counts shows none.
        findViewById<NoveTextView>(R.id.txt_counter_left).visibility = View.GONE
        findViewById<MediaImageView>(R.id.img_counter_left).visibility = View.GONE

        findViewById<NoveTextView>(R.id.txt_counter_right).visibility = View.GONE
        findViewById<MediaImageView>(R.id.img_counter_right).visibility = View.GONE

        findViewById<MediaImageView>(R.id.img_timestamp).applyStyle(model.publishedAtImg.imageViewStyle)

        // Shows publishedAt as a time-since text in the FULL string variant rather than as an
        // absolute date.
        findViewById<NoveTextView>(R.id.txt_timestamp).text = SpencerDateTimeFormat.calculateTimeSince(
            context,
            model.publishedAt,
            SpencerDateTimeFormat.Companion.StringVersion.FULL
        )
        findViewById<NoveTextView>(R.id.txt_title).text = model.title

        if(model.showLikesAndComments) {
            displayLikesAndComments(model)
        }

    }

    /**
     * The two sides are handled independently. A non-null count shows its text, and its icon
     * appears only if the image is also set. A null count keeps that side hidden even when an
     * image is given.
     */
    private fun displayLikesAndComments(model: CardCellNewsHeaderModel) {
        // left count
        model.leftCount?.let { leftCount ->
            findViewById<NoveTextView>(R.id.txt_counter_left).text = leftCount.toString()
            findViewById<NoveTextView>(R.id.txt_counter_left).visibility = View.VISIBLE
            if(model.leftCounterImage != null) {
                findViewById<MediaImageView>(R.id.img_counter_left).visibility = View.VISIBLE
                findViewById<MediaImageView>(R.id.img_counter_left).applyStyle(model.leftCounterImage.imageViewStyle)
            }
        }
        // right count
        model.rightCount?.let { rightCount ->
            findViewById<NoveTextView>(R.id.txt_counter_right).text = rightCount.toString()
            findViewById<NoveTextView>(R.id.txt_counter_right).visibility = View.VISIBLE
            if(model.rightCounterImage != null) {
                findViewById<MediaImageView>(R.id.img_counter_right).visibility = View.VISIBLE
                findViewById<MediaImageView>(R.id.img_counter_right).applyStyle(model.rightCounterImage.imageViewStyle)
            }
        }
    }
}
