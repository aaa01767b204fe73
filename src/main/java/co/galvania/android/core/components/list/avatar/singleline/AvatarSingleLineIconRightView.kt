/*
 * Renders a single-line list row with an optional avatar, a line of content text and a right-hand
 * icon, filling child views found by id from an AvatarSingleLineIconRightModel. Views are looked
 * up on every bind call, so the inflated layout must already contain avatar_base_view, txt_content
 * and img_icon_right.
 */
package co.galvania.android.core.components.list.avatar.singleline

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import co.selrania.android.collections.bindable.view.IBindableListViewItem
import co.selrania.android.kotlin.setSupportTextAppearance
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.components.list.avatar.view.AvatarBaseView
import co.galvania.android.core.view.ImageView.applyStyle

class AvatarSingleLineIconRightView : LinearLayout, IBindableListViewItem<AvatarSingleLineIconRightModel> {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    override fun bind(model: AvatarSingleLineIconRightModel, position: Int) {
        // Visibility is set in both branches, so a reused row that showed an avatar before does
        // not keep it when the new model has none.
        if (model.avatar == null) findViewById<AvatarBaseView>(R.id.avatar_base_view).visibility = View.GONE
        else {
            findViewById<AvatarBaseView>(R.id.avatar_base_view).visibility = View.VISIBLE
            findViewById<AvatarBaseView>(R.id.avatar_base_view).bind(model.avatar)
        }
        findViewById<NoveTextView>(R.id.txt_content).text = model.content
        // The text appearance is applied on every bind, after the text, so the style always
        // follows the current model's textStyle.
        findViewById<NoveTextView>(R.id.txt_content).setSupportTextAppearance(model.textStyle.value)
        // Only the style is passed here, with no fallback visibility as the two-line rows give.
        findViewById<ImageView>(R.id.img_icon_right).applyStyle(model.iconRightStyle)
    }
}
