package co.galvania.android.myday.cards.critical

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.view.CoreItemView
import co.galvania.android.myday.R

class CriticalCardBodyView : CoreItemView<CriticalCardBodyModel> {
    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attributeSet, defStyleAttr, defStyleRes)

    /**
     * Text and visibility are set together on every bind.
     */
    override fun bind(model: CriticalCardBodyModel, position: Int) {
        super.bind(model, position)

        // With text, it fills the text view; with null, the whole body layout is set to GONE so no
        // empty block is left.
        model.text?.let {
            findViewById<NoveTextView>(R.id.cardCriticalText).text = it
        } ?: run {
            findViewById<LinearLayout>(R.id.cardCriticalBodyLinear).visibility = View.GONE
        }
    }

}
