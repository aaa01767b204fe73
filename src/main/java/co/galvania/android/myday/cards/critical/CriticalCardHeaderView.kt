/*
 * Binds a header model onto four child views found by id: a fixed error icon, the title, the
 * update time and the tag. Every bind call sets all four, so a rebound view keeps no text from its
 * previous model.
 */
package co.galvania.android.myday.cards.critical

import android.content.Context
import android.util.AttributeSet

import co.selrania.android.ui.widget.NoveImageView
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.utils.SpencerDateTimeFormat
import co.galvania.android.core.view.CoreItemView
import co.galvania.android.core.view.ImageView.applyStyle
import co.galvania.android.core.view.ImageView.ImageViewStyle
import co.galvania.android.myday.R

/**
 * An implementation of the card header for the critical card
 */
class CriticalCardHeaderView: CoreItemView<CriticalCardHeaderModel> {
    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attributeSet, defStyleAttr, defStyleRes)

    override fun bind(model: CriticalCardHeaderModel, position: Int) {
        super.bind(model, position)

        // The icon and its colour are the same for every model. Both resources come from the core
        // module's R, not this module's R.
        findViewById<NoveImageView>(R.id.cardCriticalIcon).applyStyle(
                ImageViewStyle(co.selrania.android.spencer.core.R.drawable.ico_error_small,
                        co.selrania.android.spencer.core.R.color.global_primary_0))

        findViewById<NoveTextView>(R.id.cardCriticalTitle).text = model.title
        // The text is not the raw date: updatedDate is formatted with calculateTimeSince in its
        // FULL variant, using the view's context.
        findViewById<NoveTextView>(R.id.cardCriticalUpdatedTime).text =
                SpencerDateTimeFormat.calculateTimeSince(context,
                        model.updatedDate, SpencerDateTimeFormat.Companion.StringVersion.FULL)
        findViewById<NoveTextView>(R.id.cardCriticalTag).text = model.tag
    }
}
