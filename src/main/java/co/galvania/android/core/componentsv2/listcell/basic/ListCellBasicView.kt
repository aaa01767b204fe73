/*
 * Shows a ListCellBasicModel as a list row: bind runs the base bind, writes the title, then styles
 * the left icon from the model's optional image source.
 */
package co.galvania.android.core.componentsv2.listcell.basic

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import co.selrania.android.spencer.core.R
import co.galvania.android.core.view.CoreItemView
import co.galvania.android.core.view.ImageView.applyStyle

/**
 * Root of componentv2_listcell_basic: img_icon_left, txt_title.
 */
class ListCellBasicView : CoreItemView<ListCellBasicModel> {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun bind(model: ListCellBasicModel, position: Int) {
        super.bind(model, position)
        findViewById<TextView>(R.id.txt_title).text = model.title
        // applyStyle runs on every bind, with null when the model has no image, so how an
        // icon-less row looks is decided inside applyStyle rather than here.
        findViewById<ImageView>(R.id.img_icon_left).applyStyle(model.image?.imageViewStyle)
    }
}
