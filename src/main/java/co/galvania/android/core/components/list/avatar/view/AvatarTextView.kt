/*
 * Binds a single-text avatar. It makes itself and its text view visible, then sets the text view's
 * background from a colour resource, its text appearance and its text. The text view is hidden
 * with GONE when the text is empty.
 */
package co.galvania.android.core.components.list.avatar.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import co.selrania.android.collections.bindable.view.IBindableView
import co.selrania.android.kotlin.getSupportColor
import co.selrania.android.kotlin.setSupportTextAppearance
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.MaskableLayout
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.components.list.avatar.model.AvatarTextModel

/**
 * <h1>AvatarTextView</h1>
 *
 * <p>Will display a text</p>
 */
class AvatarTextView : MaskableLayout, IBindableView<AvatarTextModel> {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun bind(model: AvatarTextModel) {
        this.visibility = View.VISIBLE
        // Reset here because an empty text in an earlier bind leaves the view GONE.
        findViewById<NoveTextView>(R.id.txt_avatar).visibility = View.VISIBLE

        // The colour fills the text view itself, so hiding an empty text also removes the coloured
        // background.
        findViewById<NoveTextView>(R.id.txt_avatar).setBackgroundColor(context.getSupportColor(model.backgroundColorId))
        findViewById<NoveTextView>(R.id.txt_avatar).setSupportTextAppearance(model.textStyle)
        findViewById<NoveTextView>(R.id.txt_avatar).setText(model.text.toString(), NoveTextView.BehaviorOnEmpty.GONE)
    }
}
