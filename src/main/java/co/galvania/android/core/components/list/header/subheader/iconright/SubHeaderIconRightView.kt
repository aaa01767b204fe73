/*
 * Binds a SubHeaderIconRight model into a LinearLayout row by setting the title, styling the right
 * icon from the model's image, and styling the whole row from the model's isEnabled value. It
 * implements IBindableListViewItem directly and runs no base bind before filling its child views.
 */
package co.galvania.android.core.components.list.header.subheader.iconright

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import co.selrania.android.collections.bindable.view.IBindableListViewItem
import co.selrania.android.kotlin.getSupportColor
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.components.list.header.subheader.SubHeaderIconRight
import co.galvania.android.core.view.ImageView.applyStyle

class SubHeaderIconRightView : LinearLayout, IBindableListViewItem<SubHeaderIconRight> {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    override fun bind(model: SubHeaderIconRight, position: Int) {
        findViewById<NoveTextView>(R.id.txt_title).text = model.title
        // When the model's image is null, both arguments passed to applyStyle are null.
        findViewById<ImageView>(R.id.img_icon_right).applyStyle(model.image?.imageViewStyle, model.image?.emptyVisibility)

        // For example, DISABLED dims the row to 0.3 alpha, ENABLED makes it opaque with the
        // neutral_6 background, and ENABLED_WITH_CLICK makes it opaque with a ripple background.
        when(model.isEnabled) {
            IsEnabled.DISABLED -> { alpha = 0.3F }
            IsEnabled.ENABLED -> {
                alpha = 1F
                setBackgroundColor(context.getSupportColor(R.color.neutral_6))
            }
            IsEnabled.ENABLED_WITH_CLICK -> {
                alpha = 1F
                setBackgroundResource(R.drawable.ripple_white)
            }
        }
    }
}
