/*
 * Binds an AvatarTwoLineLabelModel into a two-line row with an optional avatar, a title, an
 * optional subtitle, a right icon and an optional label. bind first sets the label and avatar
 * views to GONE, then shows each again only when the model supplies it. A reused row therefore
 * never keeps an avatar or label from a previous model.
 */
package co.galvania.android.core.components.list.avatar.twoline

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import co.selrania.android.collections.bindable.view.IBindableListViewItem
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.components.list.avatar.view.AvatarBaseView
import co.galvania.android.core.components.list.labels.LabelView
import co.galvania.android.core.view.ImageView.applyStyle

class AvatarTwoLineLabelView : LinearLayout, IBindableListViewItem<AvatarTwoLineLabelModel> {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    override fun bind(model: AvatarTwoLineLabelModel, position: Int) {
        // The label is hidden before anything else and made visible only at the end of bind, when
        // model.label is not null.
        findViewById<LabelView>(R.id.label).visibility = View.GONE
        // The avatar view is hidden first and shown again only when the model has one.
        findViewById<AvatarBaseView>(R.id.avatar_base_view).visibility = View.GONE
        model.avatar?.let {
            findViewById<AvatarBaseView>(R.id.avatar_base_view).bind(it)
            findViewById<AvatarBaseView>(R.id.avatar_base_view).visibility = View.VISIBLE
        }
        findViewById<NoveTextView>(R.id.txt_title).text = model.title
        // subTitle may be null; it is passed together with BehaviorOnEmpty.GONE as the behavior to
        // use when there is no text.
        findViewById<NoveTextView>(R.id.txt_subtitle).setText(model.subTitle, NoveTextView.BehaviorOnEmpty.GONE)
        // View.GONE is passed along with the nullable iconRightStyle, unlike the single-line row,
        // which passes only the style.
        findViewById<ImageView>(R.id.img_icon_right).applyStyle(model.iconRightStyle, View.GONE)
        // The label is bound before it is made visible, the same order used for the avatar above.
        model.label?.let {
            findViewById<LabelView>(R.id.label).bind(it)
            findViewById<LabelView>(R.id.label).visibility = View.VISIBLE
        }
    }

}
