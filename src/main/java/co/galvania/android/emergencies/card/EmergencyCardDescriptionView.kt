/*
 * Shows an EmergencyCardDescriptionModel by writing its description into the txt_description text
 * view. The four constructors pass each Android view-inflation signature through to CoreItemView.
 */
package co.galvania.android.emergencies.card

import android.content.Context
import android.util.AttributeSet
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.view.CoreItemView
import co.galvania.android.emergencies.R

class EmergencyCardDescriptionView : CoreItemView<EmergencyCardDescriptionModel> {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun bind(model: EmergencyCardDescriptionModel, position: Int) {
        // The base bind runs first, so CoreItemView's own setup happens before the text is set.
        super.bind(model, position)
        // The view's layout must contain txt_description, because the lookup runs on every bind.
        val view = findViewById<NoveTextView>(R.id.txt_description)
        view.text = model.description
    }
}
