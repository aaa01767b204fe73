/*
 * Binds a SubHeader model into a row view by first running the base bind, then setting the title
 * text and showing an action label only when the model has action text. The label is bound with a
 * fresh LabelModel in the DEFAULT state, and its click handler forwards to the model's action
 * callback.
 */
package co.galvania.android.core.components.list.header.subheader

import android.content.Context
import android.util.AttributeSet
import android.view.View
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.components.list.labels.LabelModel
import co.galvania.android.core.components.list.labels.LabelView
import co.galvania.android.core.view.CoreItemView

class SubHeaderView : CoreItemView<SubHeader> {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    override fun bind(model: SubHeader, position: Int) {
        super.bind(model, position)

        findViewById<NoveTextView>(R.id.txt_title).text = model.title

        // Visibility is set in both branches so a reused row never keeps the label state of a
        // model bound before.
        if (model.actionText == null) {
            findViewById<LabelView>(R.id.btn_action).visibility = View.GONE
        } else {
            findViewById<LabelView>(R.id.btn_action).visibility = View.VISIBLE
            findViewById<LabelView>(R.id.btn_action).bind(LabelModel(model.actionText.toString(), LabelModel.State.DEFAULT).apply {
                // If actionText is set but action is null, the label still shows and a click does
                // nothing.
                onClick = { _: View, _: Int -> model.action?.invoke() }
            })
        }
    }
}
