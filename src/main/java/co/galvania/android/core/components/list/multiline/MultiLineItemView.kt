/*
 * Lays out an optional title and one text view per line in a vertical list. onFinishInflate
 * inflates the content layout, whose view becomes child 0, so bind must run after inflation. On
 * each bind the view reuses its existing line views. It trims or appends views until there is one
 * per line after the title, then sets text, style and truncation on each. Last, it sets alpha and
 * background from the model's enabled state.
 */
package co.galvania.android.core.components.list.multiline

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.collections.bindable.view.IBindableListViewItem
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.components.IsEnabled
import kotlinx.android.synthetic.main.component_multiline_content.view.txt_label

internal class MultiLineItemView : LinearLayout, IBindableListViewItem<MultiLineItemModel> {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
            super(context, attrs, defStyleAttr, defStyleRes)

    override fun bind(model: MultiLineItemModel, position: Int) {
        if (model.label != null) {
            txt_label.text = model.label
            txt_label.visibility = View.VISIBLE
            txt_label.setTextAppearance(context, model.textTitleStyle)
        } else {
            txt_label.text = null
            txt_label.visibility = View.GONE
        }
        // Orientation and the 16dp padding on every side are reapplied on each bind, so they do
        // not depend on the layout XML.
        orientation = LinearLayout.VERTICAL
        ScreenUtils.dp2px(context, 16f).toInt().let {
            setPadding(it, it, it, it)
        }

        // -1 as child 0 is title
        val deltaViewCount = model.lines.size - (childCount - 1)

        // Example: 3 lines with 5 children (title plus 4) gives 3 - 4 = -1, so one view is
        // removed; a delta of 0 adds nothing.
        if (deltaViewCount < 0) {
            deleteUnnecessaryViews(deltaViewCount)
        } else {
            addNewViews(deltaViewCount, model.textStyle)
        }

        // Every line view is restyled here, including reused ones that may still hold another
        // model's text style or line limit.
        for (i in (1 until childCount)) {
            (getChildAt(i) as NoveTextView).apply {
                // Child i shows line i - 1 because index 0 is the title.
                text = model.lines[i - 1]
                setTextAppearance(context, model.textStyle)
                // A null or -1 maxLinesPerItem is treated as
                // unlimited.
                if(model.maxLinesPerItem == null || model.maxLinesPerItem == -1) {
                    setMaxLines(Integer.MAX_VALUE)
                    ellipsize = null
                } else {
                    // A limit of 2, for example, cuts a longer line after two lines and ends it
                    // with an ellipsis.
                    setMaxLines(model.maxLinesPerItem!!)
                    ellipsize = TextUtils.TruncateAt.END
                }
            }

        }

        when (model.isEnabled) {
            IsEnabled.DISABLED -> alpha = 0.3F
            IsEnabled.ENABLED -> alpha = 1F
            // Only this state gives the view a ripple background; the other states change alpha
            // alone.
            IsEnabled.ENABLED_WITH_CLICK -> {
                alpha = 1F
                background = resources.getDrawable(R.drawable.ripple_transparent)
            }
        }
    }

    // We have too many views - get rid of unnecessary ones from the end
    private fun deleteUnnecessaryViews(deltaViewCount: Int) {
        // Views are removed from the end, so the title at index 0 and the first lines stay in
        // place.
        repeat(-deltaViewCount) {
            removeViewAt(childCount - 1)
        }
    }

    private fun addNewViews(deltaViewCount: Int, textStyle: Int) {
        for (i in (0 until deltaViewCount)) {
            val textView = NoveTextView(context)
            // The 8dp top padding spaces each line from the view above it.
            val verticalPadding: Int = ScreenUtils.dp2px(context, 8f).toInt()
            textView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            textView.setTextAppearance(context, textStyle)
            textView.setPadding(0, verticalPadding, 0, 0)
            this.addView(textView)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        addChildViews()
    }

    private fun addChildViews() {
        // attachToRoot is true, so the inflated content is added straight into this layout as its
        // first child.
        LayoutInflater.from(context).inflate(R.layout.component_multiline_content, this, true)
    }
}
