/*
 * Shows a CardCellTextModel in the txt_container text view. Each bind sets the text, style
 * resource, line limit and end ellipsis again.
 */
package co.galvania.android.core.components.card.cell

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet

import co.selrania.android.application.util.ContextScreenUtils
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.view.CoreItemView

class CardCellTextView: CoreItemView<CardCellTextModel>, ContextScreenUtils{


    constructor(context: Context): super(context)

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int): super(context, attrs, defStyleAttr, defStyleRes)

    override fun bind(model: CardCellTextModel, position: Int) {
        super.bind(model, position)

        findViewById<NoveTextView>(R.id.txt_container).text = model.text
        // textStyle.value is passed as a style resource id, so every bind resets text size, color
        // and the other appearance attributes to that style.
        findViewById<NoveTextView>(R.id.txt_container).setTextAppearance(context, model.textStyle.value)
        findViewById<NoveTextView>(R.id.txt_container).maxLines = model.maxLines
        // The ellipsis only shows when the text runs past maxLines, so with the default
        // Int.MAX_VALUE nothing is cut off.
        findViewById<NoveTextView>(R.id.txt_container).ellipsize = TextUtils.TruncateAt.END
    }

}
