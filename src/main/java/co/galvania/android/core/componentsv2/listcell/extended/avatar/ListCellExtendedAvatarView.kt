/*
 * Fills an avatar list cell from a ListCellExtendedAvatarModel each time bind is called, after the
 * superclass bind has run. The title is always set. The description, label and avatar are each
 * bound and shown only when present, and are set to GONE otherwise. The right icon takes its style
 * from the model. The left margin of the text column depends on both whether an avatar is present
 * and useInset.
 */
package co.galvania.android.core.componentsv2.listcell.extended.avatar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import co.selrania.android.kotlin.setMargin
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.components.list.avatar.view.AvatarBaseView
import co.galvania.android.core.components.list.labels.LabelView
import co.galvania.android.core.view.CoreItemView
import co.galvania.android.core.view.ImageView.applyStyle

import com.obravia.android.spencer.core.view.MediaImageView

/**
 * An [ListCellExtendedAvatarView] contains a small image and several strings to display in an horizontal layout.
 *
 * If you leave out any optional parameters, this part of the view will not be visible and the layout takes up less vertical space
 */
class ListCellExtendedAvatarView : CoreItemView<ListCellExtendedAvatarModel> {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun bind(model: ListCellExtendedAvatarModel, position: Int) {
        super.bind(model, position)

        findViewById<NoveTextView>(R.id.txt_title).text = model.title

        // Both branches set visibility explicitly, so a recycled view that showed a description
        // before does not keep it when the new model has none.
        if (model.description == null) {
            findViewById<NoveTextView>(R.id.txt_description).visibility = View.GONE
        } else {
            findViewById<NoveTextView>(R.id.txt_description).text = model.description
            findViewById<NoveTextView>(R.id.txt_description).visibility = View.VISIBLE
        }

        // The same show-or-hide pattern applies to the label. A label alone still makes the outer
        // description layout visible even though the description text itself stays GONE.
        if (model.label == null) {
            findViewById<LabelView>(R.id.label).visibility = View.GONE
        } else {
            findViewById<LabelView>(R.id.label).bind(model.label)
            findViewById<LabelView>(R.id.label).visibility = View.VISIBLE
        }

        // Outer container with description and label
        findViewById<LinearLayout>(R.id.description_layout).visibility = if (model.description != null || model.label != null) View.VISIBLE else View.GONE

        // The avatar is bound only when it is non-null. Its presence also decides which left
        // margin the text column gets below.
        if (model.avatar == null) {
            findViewById<AvatarBaseView>(R.id.img_avatar).visibility = View.GONE
        } else {
            findViewById<AvatarBaseView>(R.id.img_avatar).bind(model.avatar)
            findViewById<AvatarBaseView>(R.id.img_avatar).visibility = View.VISIBLE
        }

        // The style is read through a safe call, so a null iconRight passes null to applyStyle.
        findViewById<MediaImageView>(R.id.img_icon_right).applyStyle(model.iconRight?.imageViewStyle)

        // Example: with no avatar and useInset true, the margin is spacing_inset. When an avatar
        // is present, spacing_l is used even if useInset is true. getDimension returns pixels as a
        // float, and toInt drops any fraction.
        if (model.avatar == null && model.useInset) {
            findViewById<LinearLayout>(R.id.container_text).setMargin(left = context.resources.getDimension(R.dimen.spacing_inset).toInt())
        } else {
            findViewById<LinearLayout>(R.id.container_text).setMargin(left = context.resources.getDimension(R.dimen.spacing_l).toInt())
        }
    }
}
