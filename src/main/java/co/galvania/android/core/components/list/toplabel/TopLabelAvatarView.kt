/*
 * Binds a TopLabelAvatarModel: an optional avatar, a label over a title, and an optional right
 * icon. The avatar view is hidden when the model has none. The texts and the icon style are set on
 * every bind.
 */
package co.galvania.android.core.components.list.toplabel

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import co.selrania.android.spencer.core.R
import co.galvania.android.core.components.list.avatar.view.AvatarBaseView
import co.galvania.android.core.view.CoreItemView
import co.galvania.android.core.view.ImageView.applyStyle

/**
 * Root of component_listcell_toplabel_avatar: avatar_base_view, txt_label over txt_title,
 * img_icon_right.
 */
class TopLabelAvatarView : CoreItemView<TopLabelAvatarModel> {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun bind(model: TopLabelAvatarModel, position: Int) {
        super.bind(model, position)
        findViewById<AvatarBaseView>(R.id.avatar_base_view).apply {
            // The avatar is bound only when present. Without one, the view keeps its earlier
            // content but is hidden by the next line.
            model.avatar?.let { bind(it) }
            // GONE rather than INVISIBLE, so the texts move into the avatar's space when there is
            // no avatar.
            visibility = if (model.avatar != null) View.VISIBLE else View.GONE
        }
        findViewById<TextView>(R.id.txt_label).text = model.label
        findViewById<TextView>(R.id.txt_title).text = model.text
        // A missing icon passes null to applyStyle, so the right image is still restyled on each
        // bind.
        findViewById<ImageView>(R.id.img_icon_right).applyStyle(model.iconRight?.imageViewStyle)
    }
}
