/*
 * Binds an AbsenceDayDetailModel onto a row view. The enabled state first sets the row's opacity
 * and background. The left image, title, subtitle, optional label and right icon are then filled
 * from the model. Children are looked up by id on every bind, so the inflated layout must contain
 * img_left, txt_title, txt_subtitle, label and img_icon_right.
 */
package co.galvania.android.absence.calendar.listitem

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import co.selrania.android.collections.bindable.view.IBindableListViewItem
import co.selrania.android.kotlin.getSupportColor
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.components.list.labels.LabelView
import co.galvania.android.core.view.ImageView.applyStyle

class AbsenceDayDetailListitemView : LinearLayout, IBindableListViewItem<AbsenceDayDetailModel> {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int, defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes)

    override fun bind(model: AbsenceDayDetailModel, position: Int) {
        when(model.isEnabled){
            IsEnabled.ENABLED -> {
                alpha = 1.0F
                // A plain neutral colour with no ripple, because this row shows no touch feedback.
                setBackgroundColor(getSupportColor(context, R.color.neutral_6))
            }
            IsEnabled.ENABLED_WITH_CLICK -> {
                alpha = 1.0F
                // The ripple drawable gives touch feedback to rows that react to clicks.
                setBackgroundResource(R.drawable.ripple_white)
            }
            IsEnabled.DISABLED -> {
                alpha = 0.3F
            }
        }

        // The second argument tells applyStyle what visibility the image gets when the style is
        // null.
        findViewById<ImageView>(co.selrania.android.spencer.absences.R.id.img_left).applyStyle(model.imgLeftStyle, model.imageVisiblityWhenNull)

        val title = findViewById<NoveTextView>(co.selrania.android.spencer.absences.R.id.txt_title)
        title.text = model.title

        val subtitle = findViewById<NoveTextView>(co.selrania.android.spencer.absences.R.id.txt_subtitle)
        subtitle.text = model.subTitle

        // A null label is hidden with GONE so it takes no space; otherwise it is made visible and
        // bound to the model's label.
        if (model.label == null) {
            findViewById<LabelView>(co.selrania.android.spencer.absences.R.id.label).visibility = View.GONE
        }else {
            findViewById<LabelView>(co.selrania.android.spencer.absences.R.id.label).visibility = View.VISIBLE
            findViewById<LabelView>(co.selrania.android.spencer.absences.R.id.label).bind(model.label)
        }

        // The right icon shows only for clickable models and is otherwise removed from the layout.
        findViewById<ImageView>(co.selrania.android.spencer.absences.R.id.img_icon_right).visibility =if (model.clickable) View.VISIBLE else View.GONE
    }
}
