/*
 * Binds a CalendarDay into a frame holding a day label, left and right icons and a background
 * frame. Each bind rewrites all of these from the model: text, icon styles, background and text
 * appearance. The selected flag overrides the icon colors, text appearance and background. Because
 * it sets every element, binding a reused view fully replaces whatever the previous model left
 * behind.
 */
package co.galvania.android.core.components.calendar.day

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import co.selrania.android.collections.bindable.view.IBindableView
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveFrameLayout
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.utils.isToday
import co.galvania.android.core.view.ImageView.applyStyle
import co.galvania.android.core.view.ImageView.ImageViewStyle

class CalendarDayView : NoveFrameLayout, IBindableView<CalendarDay> {

    // region FIELD
    lateinit var model: CalendarDay
    // endregion

    // region CONSTRUCTORS
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    // endregion

    // region IBindableView
    override fun bind(model: CalendarDay) {
        // Keeps the bound model reachable from the view after binding.
        this.model = model

        findViewById<NoveTextView>(R.id.txt_day).text = model.title

        val size = 8
        if (model.selected) {
            // The neutral color is set on copy() of each style, not on the model's stored style. A
            // null style passes through as null.
            findViewById<ImageView>(R.id.img_left).applyStyle(model.leftImageStyle?.copy()?.apply {
                colorResourceId = R.color.neutral_6
            }, size)
            findViewById<ImageView>(R.id.img_right).applyStyle(model.rightImageStyle?.copy()?.apply {
                colorResourceId = R.color.neutral_6
            }, size)
        } else {
            findViewById<ImageView>(R.id.img_left).applyStyle(model.leftImageStyle, size)
            findViewById<ImageView>(R.id.img_right).applyStyle(model.rightImageStyle, size)
        }

        // Background priority is an explicit resource id, then transparent for empty days, then
        // the today marker, then the default. For example, a non-empty day dated today with no id
        // gets the today marker.
        model.backgroundResourceId?.let { resourceId ->
            findViewById<FrameLayout>(R.id.frm_bg).setBackgroundResource(resourceId)
        } ?: when {
            model.isEmpty -> findViewById<FrameLayout>(R.id.frm_bg).setBackgroundResource(R.drawable.bg_transparent)
            model.date.isToday() -> findViewById<FrameLayout>(R.id.frm_bg).setBackgroundResource(R.drawable.ico_calendar_today)
            else -> findViewById<FrameLayout>(R.id.frm_bg).setBackgroundResource(R.drawable.ico_calendar_bg)
        }

        // This runs after the background step, so a selected day's background replaces any chosen
        // above. The text appearance is set in both branches, so no earlier style carries over.
        if (model.selected) {
            findViewById<NoveTextView>(R.id.txt_day).setTextAppearance(context, R.style.CalendarDayActive)
            findViewById<FrameLayout>(R.id.frm_bg).setBackgroundResource(R.drawable.ico_calendar_selected)
        } else {
            findViewById<NoveTextView>(R.id.txt_day).setTextAppearance(context, model.textStyle)
        }
    }
    // endregion
}
