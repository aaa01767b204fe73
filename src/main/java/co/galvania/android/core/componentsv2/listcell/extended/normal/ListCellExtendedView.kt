/*
 * Fills a ListCellExtendedView from a ListCellExtendedModel on each bind, after the superclass
 * bind. The description and label are each shown when present and set to GONE when null. The
 * description's truncation is either applied or undone, so a reused cell does not keep these
 * settings from its previous model. Both icons take their style from the model. verticalMargin is
 * applied only when it is non-null, and the left text margin depends on iconLeft and useInset.
 */
package co.galvania.android.core.componentsv2.listcell.extended.normal

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import co.selrania.android.kotlin.setMargin
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.components.list.labels.LabelView
import co.galvania.android.core.view.CoreItemView
import co.galvania.android.core.view.ImageView.applyStyle

import com.obravia.android.spencer.core.view.MediaImageView

/**
 * An [ListCellExtendedView] contains a small image and several strings to display in an horizontal layout.
 *
 * If you leave out any parameters, this UI element will not be visible and the layout takes up less vertical space
 */
class ListCellExtendedView : CoreItemView<ListCellExtendedModel> {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun bind(model: ListCellExtendedModel, position: Int) {
        super.bind(model, position)
        findViewById<NoveTextView>(R.id.txt_title).text = model.title

        // A non-null description is shown here, and the run branch hides the text view when it is
        // null. The outer layout's visibility is decided separately below.
        model.description?.let {
            findViewById<NoveTextView>(R.id.txt_description).text = model.description
            findViewById<NoveTextView>(R.id.txt_description).visibility = View.VISIBLE

            // Since this component potentially is reused, describing its truncation in both ways is required
            if (model.ellipsizeDescription) {
                // When ellipsizeDescription is true, a long description is cut to one line that
                // ends in an ellipsis.
                findViewById<NoveTextView>(R.id.txt_description).ellipsize = TextUtils.TruncateAt.END
                findViewById<NoveTextView>(R.id.txt_description).maxLines = 1
            } else {
                // Clearing ellipsize and allowing Int.MAX_VALUE lines undoes a one-line limit left
                // by an earlier bind of the same view.
                findViewById<NoveTextView>(R.id.txt_description).ellipsize = null
                findViewById<NoveTextView>(R.id.txt_description).maxLines = Int.MAX_VALUE
            }
        } ?: run {
            findViewById<NoveTextView>(R.id.txt_description).visibility = View.GONE
        }

        if (model.label == null) {
            findViewById<LabelView>(R.id.label).visibility = View.GONE
        } else {
            findViewById<LabelView>(R.id.label).bind(model.label)
            findViewById<LabelView>(R.id.label).visibility = View.VISIBLE
        }

        // Outer container with description and label
        findViewById<LinearLayout>(R.id.description_layout).visibility = if (model.description != null || model.label != null) View.VISIBLE else View.GONE

        // Both icon styles are read through safe calls, so a missing icon passes null to
        // applyStyle.
        findViewById<MediaImageView>(R.id.img_icon_left).applyStyle(model.iconLeft?.imageViewStyle)
        findViewById<MediaImageView>(R.id.img_icon_right).applyStyle(model.iconRight?.imageViewStyle)

        // No call is made when verticalMargin is null. The top and bottom margins then keep
        // whatever the view already had, including a value set by an earlier bind.
        model.verticalMargin?.let { margin ->
            findViewById<LinearLayout>(R.id.container_text).setMargin(top = margin, bottom = margin)
        }

        // Example: with iconLeft null and useInset true, the margin is spacing_inset. When
        // iconLeft is present, spacing_l is used whatever useInset says. The pixel dimension is
        // truncated to an Int.
        if (model.iconLeft == null && model.useInset) {
            findViewById<LinearLayout>(R.id.container_text).setMargin(left = context.resources.getDimension(R.dimen.spacing_inset).toInt())
        } else {
            findViewById<LinearLayout>(R.id.container_text).setMargin(left = context.resources.getDimension(R.dimen.spacing_l).toInt())
        }
    }
}
