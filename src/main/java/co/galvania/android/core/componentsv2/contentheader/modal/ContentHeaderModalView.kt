/*
 * Binds a ContentHeaderModalModel to a title and a description text view found by id in its
 * layout, after the base class bind. All four constructors only forward to CoreItemView.
 */
package co.galvania.android.core.componentsv2.contentheader.modal

import android.content.Context
import android.util.AttributeSet
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.view.CoreItemView

/**
 * Component to display a modal title with an optional description.
 */
class ContentHeaderModalView : CoreItemView<ContentHeaderModalModel> {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    override fun bind(model: ContentHeaderModalModel, position: Int) {
        super.bind(model, position)

        findViewById<NoveTextView>(R.id.txt_title).text = model.title
        // A null, empty or whitespace-only description, such as "  ", hides the description view
        // entirely.
        if (model.description.isNullOrBlank()) {
            findViewById<NoveTextView>(R.id.txt_description).visibility = GONE
        } else {
            with(findViewById<NoveTextView>(R.id.txt_description)) {
                text = model.description
                // Visibility is set back explicitly because an earlier bind with a blank
                // description may have left this view GONE.
                visibility = VISIBLE
            }
        }
    }
}
