/*
 * Binds a SingleLineDetailIconsModel onto a row layout that holds two texts and two images,
 * looking up each child view by id on every bind. The model's enabled state first sets the row's
 * opacity and background. The optional text style is then applied to both texts, and finally the
 * strings and image styles are copied into the children.
 */
package co.galvania.android.core.components.list.singleline.detail

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import co.selrania.android.collections.bindable.view.IBindableListViewItem
import co.selrania.android.kotlin.getSupportColor
import co.selrania.android.kotlin.setSupportTextAppearance
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.view.ImageView.applyStyle

class SingleLineDetailIconsListItemView : LinearLayout, IBindableListViewItem<SingleLineDetailIconsModel> {
    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
            super(context, attrs, defStyleAttr, defStyleRes)

    /**
     * Needs descendant views with the ids txt_title, txt_detail, img_left and img_right; position
     * is not used.
     */
    override fun bind(model: SingleLineDetailIconsModel, position: Int) {
        // DISABLED only dims the row to 0.3 alpha and leaves the background as it already was;
        // both enabled states restore full alpha and set either a flat colour or a ripple
        // drawable.
        when (model.isEnabled) {
            IsEnabled.DISABLED -> alpha = 0.3f
            IsEnabled.ENABLED -> {
                alpha = 1.0f
                setBackgroundColor(context.getSupportColor(R.color.neutral_6))
            }
            IsEnabled.ENABLED_WITH_CLICK -> {
                alpha = 1.0f
                setBackgroundResource(R.drawable.ripple_white)
            }
        }

        // A null textStyle skips this call, so both texts keep whatever appearance they already
        // have.
        model.textStyle?.apply {
            (findViewById<NoveTextView>(R.id.txt_detail) as TextView).setSupportTextAppearance(this.value)
        }

        model.textStyle?.apply {
            (findViewById<NoveTextView>(R.id.txt_title) as TextView).setSupportTextAppearance(this.value)
        }

        findViewById<NoveTextView>(R.id.txt_title).text = model.leftText
        findViewById<NoveTextView>(R.id.txt_detail).text = model.rightText
        // Both images receive the same second argument, 8.
        findViewById<ImageView>(R.id.img_left).applyStyle(model.imageLeft, 8)
        findViewById<ImageView>(R.id.img_right).applyStyle(model.imageRight, 8)
    }
}
