/*
 * Binds a CardCellHeaderModel to a header layout that has a title with an icon and a description
 * row that can be hidden. The description row shows only when the model has a description.
 */
package co.galvania.android.core.components.card.cell

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveImageView
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.view.CoreItemView
import co.galvania.android.core.view.ImageView.applyStyle

class CardCellHeaderView : CoreItemView<CardCellHeaderModel> {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun bind(model: CardCellHeaderModel, position: Int) {
        super.bind(model, position)

        // Hides the description row on every bind. Without this, a view bound earlier to a model
        // with a description would keep showing that row for a model that has none.
        findViewById<LinearLayout>(R.id.container_description).visibility = View.GONE

        findViewById<NoveTextView>(R.id.txt_title).text = model.title
        // The title icon is styled on every bind, whether or not the model has a description.
        findViewById<NoveImageView>(R.id.ico_title).applyStyle(model.titleIcon)

        // The description icon is styled only when a description is present. Otherwise the row
        // stays hidden.
        model.description?.also { description ->
            findViewById<LinearLayout>(R.id.container_description).visibility = View.VISIBLE
            findViewById<NoveTextView>(R.id.txt_description).text = description
            findViewById<NoveImageView>(R.id.ico_description).applyStyle(model.descriptionIcon)
        }
    }
}
