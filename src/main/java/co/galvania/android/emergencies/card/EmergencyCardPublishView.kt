/*
 * Fills an emergency card row from its model: bind looks up the icon and the text view by id in
 * the row's layout and sets both each time the row is bound.
 */
package co.galvania.android.emergencies.card

import android.content.Context
import android.util.AttributeSet
import co.selrania.android.ui.widget.NoveImageView
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.utils.SpencerDateTimeFormat
import co.galvania.android.core.view.CoreItemView
import co.galvania.android.core.view.ImageView.applyStyle
import co.galvania.android.emergencies.R

/**
 * Shows the time since the emergency was published, with the model's icon on its left.
 */
class EmergencyCardPublishView : CoreItemView<EmergencyCardPublishModel> {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun bind(model: EmergencyCardPublishModel, position: Int) {
        super.bind(model, position)
        findViewById<NoveImageView>(R.id.ico_left).applyStyle(model.iconLeft)
        // The time since publishing is worked out once per bind, so the text stays as it was until
        // the row is bound again.
        findViewById<NoveTextView>(R.id.txt_updated_time).text = SpencerDateTimeFormat.calculateTimeSince(
            context, model.publishedAt, SpencerDateTimeFormat.Companion.StringVersion.FULL
        )
    }
}
