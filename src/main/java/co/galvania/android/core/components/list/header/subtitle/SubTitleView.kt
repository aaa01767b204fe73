/*
 * Binds a SubTitle model into a row by first running the base bind, then setting the title text.
 * The label view is shown and bound with the model's own LabelModel only when an action is
 * present, and hidden otherwise.
 */
package co.galvania.android.core.components.list.header.subtitle

import android.content.Context
import android.util.AttributeSet
import android.view.View
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.components.list.labels.LabelView
import co.galvania.android.core.view.CoreItemView

class SubTitleView : CoreItemView<SubTitle> {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun bind(model: SubTitle, position: Int) {
        super.bind(model, position)

        findViewById<NoveTextView>(R.id.txt_title).text = model.title
        // Both branches set the label's visibility, so a reused row does not keep a label from a
        // model bound before.
        if (model.action != null) {
            findViewById<LabelView>(R.id.label).visibility = View.VISIBLE
            findViewById<LabelView>(R.id.label).bind(model.action)
        } else findViewById<LabelView>(R.id.label).visibility = View.GONE
    }
}
