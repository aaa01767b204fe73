/*
 * Renders an AlertModel as a rounded, tinted box with a styled title and an optional left icon.
 */
package co.galvania.android.core.componentsv2.alert

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import co.selrania.android.kotlin.setSupportTextAppearance
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.view.CoreItemView
import co.galvania.android.core.view.ImageView.applyStyle
import com.obravia.android.spencer.core.view.MediaImageView

class AlertView: CoreItemView<AlertModel> {

    constructor(context: Context): super(context)

    constructor(context: Context, attrs: AttributeSet?): super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int): super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int): super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Every visible property is set again from the model on each call, so a reused view keeps
     * nothing from its previous model.
     */
    override fun bind(model: AlertModel, position: Int) {
        super.bind(model, position)

        // SRC_IN keeps the drawable's shape and alpha but replaces its color with the tint. If the
        // drawable lookup returns null, the background is cleared.
        background = ContextCompat.getDrawable(context, R.drawable.bg_radius_2)?.apply {
            setColorFilter(ContextCompat.getColor(context, model.backgroundTint), PorterDuff.Mode.SRC_IN)
        }

        findViewById<NoveTextView>(R.id.txt_alert).apply {
            text = model.title
            setSupportTextAppearance(model.textStyle)
        }

        // A null iconLeft passes null to applyStyle.
        findViewById<MediaImageView>(R.id.img_icon_left).applyStyle(model.iconLeft?.imageViewStyle)

    }
}
