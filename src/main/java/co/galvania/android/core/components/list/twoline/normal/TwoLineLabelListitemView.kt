/*
 * Binds a TwoLineLabelListitemModel: a label over its value. The value's line cap is reset on
 * every bind.
 */
package co.galvania.android.core.components.list.twoline.normal

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import co.selrania.android.spencer.core.R
import co.galvania.android.core.view.CoreItemView

/**
 * Root of component_twoline_label_listitemview: txt_label over txt_description.
 */
class TwoLineLabelListitemView : CoreItemView<TwoLineLabelListitemModel> {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun bind(model: TwoLineLabelListitemModel, position: Int) {
        super.bind(model, position)
        findViewById<TextView>(R.id.txt_label).text = model.label
        findViewById<TextView>(R.id.txt_description).apply {
            text = model.labelValue
            // Without a cap, maxLines goes back to Int.MAX_VALUE, so a recycled row does not keep
            // an earlier model's limit. For example, 2 caps the value at two lines.
            maxLines = model.labelValueLines ?: Int.MAX_VALUE
        }
    }
}
