/*
 * Binds a SingleLineIconLeftModel: the title gets the model's text appearance and text, and the
 * left image is styled from the model's icon. Unlike the two-icon row, the icon here is required
 * and never null.
 */
package co.galvania.android.core.components.list.singleline.singleline_icon_left

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import co.selrania.android.kotlin.setSupportTextAppearance
import co.selrania.android.spencer.core.R
import co.galvania.android.core.view.CoreItemView
import co.galvania.android.core.view.ImageView.applyStyle

/**
 * Root of component_singleline_icon_left: img_icon_left, txt_title.
 */
class SingleLineIconLeftListitemView : CoreItemView<SingleLineIconLeftModel> {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun bind(model: SingleLineIconLeftModel, position: Int) {
        super.bind(model, position)
        findViewById<TextView>(R.id.txt_title).apply {
            // The text style's value is applied as a text appearance resource before the text is
            // set.
            setSupportTextAppearance(model.textStyle.value)
            text = model.text
        }
        // The icon is not nullable, so the left image is always styled from the model.
        findViewById<ImageView>(R.id.img_icon_left).applyStyle(model.icon.imageViewStyle)
    }
}
