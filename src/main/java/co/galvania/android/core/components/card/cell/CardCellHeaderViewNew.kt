/*
 * Binds a CardCellHeaderModelNew to a header layout. Both optional rows are hidden first. Next the
 * title is set. Then the updated row is filled from either the date or the state string, and the
 * description row is shown only when there is a description. The module icon is styled only when
 * the updated row is shown.
 */
package co.galvania.android.core.components.card.cell

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveImageView
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.utils.SpencerDateTimeFormat
import co.galvania.android.core.view.CoreItemView
import co.galvania.android.core.view.ImageView.applyStyle

class CardCellHeaderViewNew : CoreItemView<CardCellHeaderModelNew> {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun bind(model: CardCellHeaderModelNew, position: Int) {
        super.bind(model, position)
        // Hides both optional rows on each bind, so nothing left from an earlier model stays
        // visible when the new one lacks that data.
        findViewById<LinearLayout>(R.id.container_description).visibility = View.GONE
        findViewById<LinearLayout>(R.id.container_updated).visibility = View.GONE

        findViewById<NoveTextView>(R.id.txt_title).text = model.title

        // The updated date takes precedence over the state string
        model.updatedDate?.also { updatedDate ->
            findViewById<LinearLayout>(R.id.container_updated).visibility = View.VISIBLE
            findViewById<NoveImageView>(R.id.ico_module).applyStyle(model.moduleIcon)
            // Turns the date into the FULL form of a time-since string for this view's context.
            findViewById<NoveTextView>(R.id.txt_updated_time).text = SpencerDateTimeFormat.calculateTimeSince(
                context,
                updatedDate,
                SpencerDateTimeFormat.Companion.StringVersion.FULL
            )
        } ?: model.stateString?.also {
            // Reached only when updatedDate is null, because also returns the non-null date, which
            // skips the elvis branch. The state string then goes into the same text view as the
            // date.
            findViewById<LinearLayout>(R.id.container_updated).visibility = View.VISIBLE
            findViewById<NoveImageView>(R.id.ico_module).applyStyle(model.moduleIcon)
            findViewById<NoveTextView>(R.id.txt_updated_time).text = it
        }

        model.description?.also { description ->
            findViewById<LinearLayout>(R.id.container_description).visibility = View.VISIBLE
            findViewById<NoveTextView>(R.id.txt_description).text = description
            findViewById<NoveImageView>(R.id.ico_description).applyStyle(model.descriptionIcon)
        }
    }
}
