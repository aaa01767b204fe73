/*
 * Binds a ListCellSummaryItemModel onto the row's child views. The left icon gets the model's icon
 * style, or a null style when the model has no icon, and the title takes both its text and its
 * text appearance from the model.
 */
package co.galvania.android.core.componentsv2.listcell.summary.item

import android.content.Context
import android.util.AttributeSet

import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveImageView
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.view.CoreItemView
import co.galvania.android.core.view.ImageView.applyStyle

class ListCellSummaryItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : CoreItemView<ListCellSummaryItemModel>(context, attrs, defStyleAttr) {
    override fun bind(model: ListCellSummaryItemModel, position: Int) {
        super.bind(model, position)

        val iconLeft = findViewById<NoveImageView>(R.id.ico_left)
        iconLeft.applyStyle(model.iconLeft?.imageViewStyle)
        val title = findViewById<NoveTextView>(R.id.txt_title)
        title.text = model.title
        // The text appearance is reapplied on every bind, so a recycled row moves between the
        // normal and completed looks.
        title.setTextAppearance(model.textStyle)
    }
}
