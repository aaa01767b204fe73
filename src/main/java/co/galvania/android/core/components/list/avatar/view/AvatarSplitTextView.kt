/*
 * Binds a two-line text avatar. It resets itself and both text views to visible, colours the
 * container behind the lines from a colour resource, and applies a text appearance to each line
 * before setting the texts. Each line is set with the GONE behaviour, so an empty line is hidden
 * and the other line can take its space.
 */
package co.galvania.android.core.components.list.avatar.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import co.selrania.android.collections.bindable.view.IBindableView
import co.selrania.android.kotlin.getSupportColor
import co.selrania.android.kotlin.setSupportTextAppearance
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.MaskableLayout
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.components.list.avatar.model.AvatarSplitTextModel

/**
 * <h1>AvatarSplitTextView</h1>
 *
 * <p>Will display two lines of text split on top and bottom of the view.</p>
 */
class AvatarSplitTextView : MaskableLayout, IBindableView<AvatarSplitTextModel> {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun bind(model: AvatarSplitTextModel) {
        this.visibility = View.VISIBLE
        // Both lines are made visible first, because the empty-text rule below may have hidden
        // them in an earlier bind.
        findViewById<NoveTextView>(R.id.txt_top).visibility = View.VISIBLE
        findViewById<NoveTextView>(R.id.txt_bot).visibility = View.VISIBLE

        // The colour goes on lin_items, behind both lines, rather than on the avatar view itself.
        findViewById<LinearLayout>(R.id.lin_items).setBackgroundColor(context.getSupportColor(model.backgroundColorId))
        findViewById<NoveTextView>(R.id.txt_top).setSupportTextAppearance(model.topTextStyle)
        findViewById<NoveTextView>(R.id.txt_bot).setSupportTextAppearance(model.botTextStyle)

        findViewById<NoveTextView>(R.id.txt_top).setText(model.topText.toString(), NoveTextView.BehaviorOnEmpty.GONE)
        findViewById<NoveTextView>(R.id.txt_bot).setText(model.botText.toString(), NoveTextView.BehaviorOnEmpty.GONE)
    }
}
