/*
 * Binds a SingleLineIconsModel: the title gets the model's text appearance and text, and each side
 * icon is restyled. Each image is restyled on every bind, so a recycled row takes the new model's
 * icons.
 */
package co.galvania.android.core.components.list.singleline.icons

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import co.selrania.android.kotlin.setSupportTextAppearance
import co.selrania.android.spencer.core.R
import co.galvania.android.core.view.CoreItemView
import co.galvania.android.core.view.ImageView.applyStyle

/**
 * Root of component_singleline_icons: img_icon_left, txt_title, img_icon_right.
 */
class SingleLineIconsView : CoreItemView<SingleLineIconsModel> {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun bind(model: SingleLineIconsModel, position: Int) {
        super.bind(model, position)
        findViewById<TextView>(R.id.txt_title).apply {
            // The text style's value is used as a text appearance resource for the title.
            setSupportTextAppearance(model.textStyle.value)
            text = model.text
        }
        // A missing left icon passes null to applyStyle, so the image is still restyled rather
        // than left as it was.
        findViewById<ImageView>(R.id.img_icon_left).applyStyle(model.iconLeft?.imageViewStyle)
        // The right icon follows the same rule as the left, each on its own.
        findViewById<ImageView>(R.id.img_icon_right).applyStyle(model.iconRight?.imageViewStyle)
    }
}
