/*
 * Item view that binds a footer model onto a single button text view. It shows the model's title
 * and forwards clicks to the model's callback.
 */
package co.galvania.android.myday.cards.critical

import android.content.Context
import android.util.AttributeSet

import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.view.CoreItemView
import co.galvania.android.myday.R

class CriticalCardFooterView: CoreItemView<CriticalCardFooterModel> {
    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attributeSet, defStyleAttr, defStyleRes)

    override fun bind(model: CriticalCardFooterModel, position: Int) {
        // The base binding runs before the button is filled.
        super.bind(model, position)
        findViewById<NoveTextView>(R.id.cardCriticalButton).text = model.title
        // setOnClickListener replaces any earlier listener, so a rebound view calls only the
        // latest model's callback.
        findViewById<NoveTextView>(R.id.cardCriticalButton).setOnClickListener {
            model.onButtonClick()
        }
    }
}
