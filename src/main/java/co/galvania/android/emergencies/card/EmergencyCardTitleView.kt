/*
 * Puts the model's title, unchanged, into the row's txt_title text view each time the row is
 * bound, after the base class has bound the model.
 */
package co.galvania.android.emergencies.card

import android.content.Context
import android.util.AttributeSet
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.view.CoreItemView
import co.galvania.android.emergencies.R

class EmergencyCardTitleView : CoreItemView<EmergencyCardTitleModel> {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun bind(model: EmergencyCardTitleModel, position: Int) {
        super.bind(model, position)
        findViewById<NoveTextView>(R.id.txt_title).text = model.title
    }
}
