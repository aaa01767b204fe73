/*
 * Renders one list row that shows a single line of text from a SingleLineModel. bind applies the
 * model in a fixed order: the enabled state sets the opacity and adds a ripple background for
 * clickable rows, then optional dp padding replaces the top and bottom padding, then an optional
 * text style is applied, then the text is set. Last, the model's onBind callback receives the
 * view.
 */
package co.galvania.android.core.components.list.textbox

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.collections.bindable.view.IBindableListViewItem
import co.selrania.android.kotlin.setSupportTextAppearance
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.components.IsEnabled

class SingleLineItemView : LinearLayout, IBindableListViewItem<SingleLineModel> {

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
            super(context, attrs, defStyleAttr, defStyleRes)

    val textBox: NoveTextView by lazy { findViewById<NoveTextView>(R.id.txt_content) }

    override fun bind(model: SingleLineModel, position: Int) {
        ServiceProvider[LoggingService::class.java].log(this, "bind called!")

        // Every branch sets alpha, so a reused view never keeps the opacity of a row it showed
        // before.
        when (model.isEnabled){
            IsEnabled.DISABLED -> alpha = 0.3F
            IsEnabled.ENABLED -> alpha = 1F
            IsEnabled.ENABLED_WITH_CLICK -> {
                alpha = 1F
                setBackgroundResource(R.drawable.ripple_white)
            }
        }

        // Optional override of the vertical padding, given in dp
        model.alternativeTopBottomPadding?.let { padding ->
            val value = ScreenUtils.dp2px(context, padding).toInt()
            // Only the top and bottom padding change, and both get the same converted value. The
            // left and right padding stay as they were.
            setPadding(paddingLeft, value, paddingRight, value)
        }

        model.textStyle?.let {
            findViewById<NoveTextView>(R.id.txt_content).setSupportTextAppearance(it.value)
        }

        findViewById<NoveTextView>(R.id.txt_content).apply {
            text = model.text
        }

        // This runs last, so the callback sees all that bind has set and can change any of it.
        model.onBind?.invoke(this)
    }
}
