/*
 * Binds a TagModel into an item view. The text goes into the txt_tag child, and the state picks a
 * matching text appearance and background drawable for that same child. Every state sets both, so
 * each bind replaces whatever styling an earlier model left.
 */
package co.galvania.android.core.components.tag

import android.content.Context
import android.util.AttributeSet

import co.selrania.android.kotlin.setSupportTextAppearance
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.components.tag.TagModel.State.*
import co.galvania.android.core.view.CoreItemView

class TagView : CoreItemView<TagModel> {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    override fun bind(model: TagModel, position: Int) {
        super.bind(model, position)

        findViewById<NoveTextView>(R.id.txt_tag).text = model.text

        // The when covers all six states without an else, so adding a state to TagModel makes this
        // fail to compile until it gets a style here.
        when (model.state) {
            NORMAL -> setStyle(R.style.tag_normal, R.drawable.bg_tag_normal)
            FOCUS -> setStyle(R.style.tag_focus, R.drawable.bg_tag_focus)
            HIGHLIGHT -> setStyle(R.style.tag_highlight, R.drawable.bg_tag_highlight)
            SUCCESS -> setStyle(R.style.tag_success, R.drawable.bg_tag_success)
            WARNING -> setStyle(R.style.tag_warning, R.drawable.bg_tag_warning)
            ERROR -> setStyle(R.style.tag_error, R.drawable.bg_tag_error)
        }
    }

    /**
     * style is a text appearance resource and bg a drawable resource; both are applied to txt_tag,
     * not to this view itself.
     */
    private fun setStyle(style: Int, bg: Int) {
        findViewById<NoveTextView>(R.id.txt_tag).setBackgroundResource(bg)
        findViewById<NoveTextView>(R.id.txt_tag).setSupportTextAppearance(style)
    }
}
