/*
 * Shows a LabelModel as a padded, vertically centred text label. Inflating it from XML runs
 * onFinishInflate, which converts 8dp and 2dp to whole pixels for the side and top/bottom padding;
 * a view built in code skips that step. Each bind replaces the text, picks a text appearance and
 * background drawable pair by the model's state, and replaces the click listener.
 */
package co.galvania.android.core.components.list.labels

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.collections.bindable.view.IBindableView
import co.selrania.android.kotlin.setPaddingK
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveTextView

class LabelView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : NoveTextView(context, attrs, defStyle), IBindableView<LabelModel> {

    override fun onFinishInflate() {
        super.onFinishInflate()

        val topPadding = ScreenUtils.dp2px(context, 2F).toInt()
        val sidePadding = ScreenUtils.dp2px(context, 8F).toInt()

        setPaddingK(
            this,
            sidePadding, // left
            topPadding, // top
            sidePadding, // right
            topPadding // bottom
        )
        gravity = Gravity.CENTER_VERTICAL
    }

    override fun bind(model: LabelModel) {
        text = model.text

        when (model.state) {
            LabelModel.State.DEFAULT -> setStyle(R.style.label, R.drawable.bg_label_default)
            LabelModel.State.STATUS1 -> setStyle(R.style.label_status_1, R.drawable.bg_label_status1)
            LabelModel.State.STATUS2 -> setStyle(R.style.label_status_2, R.drawable.bg_label_status2)
            LabelModel.State.STATUS3 -> setStyle(R.style.label_status_3, R.drawable.bg_label_status3)
            LabelModel.State.NAVBAR -> setStyle(R.style.label_navbar, R.drawable.bg_label_navbar)
            LabelModel.State.IMAGE -> setStyle(R.style.label_image, R.drawable.bg_label_image)
        }
        // A null onClick passes null here, which drops any listener left from an earlier bind;
        // otherwise a click calls the model's callback with the clicked view and a fixed 0.
        setOnClickListener(model.onClick?.let { modelClickListener ->
            View.OnClickListener { modelClickListener(it, 0) }
        })
    }

    /**
     * The style sets only text attributes, so the background drawable applied first is kept.
     */
    private fun setStyle(style: Int, background: Int) {
        setBackgroundResource(background)
        setTextAppearance(context, style)
    }
}
