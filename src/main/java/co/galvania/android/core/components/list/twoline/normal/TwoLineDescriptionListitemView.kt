/*
 * Binds a TwoLineDescriptionListitemModel into three text lines. The third line, the
 * sub-description, is hidden whenever it has no text. Title and description are always set.
 */
package co.galvania.android.core.components.list.twoline.normal

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import co.selrania.android.spencer.core.R
import co.galvania.android.core.view.CoreItemView

/**
 * Root of component_twoline_description_listitemview: txt_title, txt_description, txt_subtitle.
 */
class TwoLineDescriptionListitemView : CoreItemView<TwoLineDescriptionListitemModel> {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun bind(model: TwoLineDescriptionListitemModel, position: Int) {
        super.bind(model, position)
        findViewById<TextView>(R.id.txt_title).text = model.title
        findViewById<TextView>(R.id.txt_description).text = model.description
        findViewById<TextView>(R.id.txt_subtitle).apply {
            // The text is set even when it is null, so the view holds no stale text from an
            // earlier bind.
            text = model.subDescription
            // Both null and "" hide the line, so an empty sub-description takes up no space.
            visibility = if (model.subDescription.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }
}
