/*
 * Binds a TwoLineListitemModel: a title, a subtitle hidden when it is null or empty, and two
 * optional icons. Each icon's style, or null when the model has none, goes to applyStyle on every
 * bind.
 */
package co.galvania.android.core.components.list.twoline.normal

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import co.selrania.android.spencer.core.R
import co.galvania.android.core.view.CoreItemView
import co.galvania.android.core.view.ImageView.applyStyle

/**
 * Root of component_twoline_listitemview: txt_title, txt_subtitle, img_icon_left, img_icon_right.
 */
class TwoLineListitemView : CoreItemView<TwoLineListitemModel> {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun bind(model: TwoLineListitemModel, position: Int) {
        super.bind(model, position)
        findViewById<TextView>(R.id.txt_title).text = model.title
        findViewById<TextView>(R.id.txt_subtitle).apply {
            text = model.subtitle
            // Both null and "" hide the subtitle, so the title stands alone.
            visibility = if (model.subtitle.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        // A missing icon passes null, so a recycled row's image is still restyled instead of kept.
        findViewById<ImageView>(R.id.img_icon_left).applyStyle(model.icon?.imageViewStyle)
        findViewById<ImageView>(R.id.img_icon_right).applyStyle(model.iconRight?.imageViewStyle)
    }
}
