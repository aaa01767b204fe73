/*
 * Renders a footer button from its model: bind stores the model, maps its isEnabled state to
 * clickability plus a flat color or ripple background, then sets the label text. The model stays
 * readable from outside but only bind can replace it.
 */
package co.galvania.android.core.components.list.footers.button

import android.content.Context
import android.util.AttributeSet

import co.selrania.android.collections.bindable.view.IBindableListViewItem
import co.selrania.android.kotlin.getSupportColor
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveButton
import co.galvania.android.core.components.IsEnabled

class PersistentFooterButtonView : NoveButton, IBindableListViewItem<PersistenFooterButtonModel> {
    /**
     * Reading this before the first bind call throws, since it is lateinit.
     */
    lateinit var model: PersistenFooterButtonModel
    private set

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    override fun bind(model: PersistenFooterButtonModel, pos: Int) {
        this.model = model
        // Disabled turns off click handling but leaves alpha untouched; the two enabled states
        // reset alpha to 1 and differ only in a flat color versus a ripple drawable.
        when (model.isEnabled) {
            IsEnabled.DISABLED -> {
                isClickable = false
                setBackgroundColor(getSupportColor(context, R.color.neutral_5))
            }
            IsEnabled.ENABLED -> {
                alpha = 1.0F
                isClickable = true
                setBackgroundColor(getSupportColor(context, R.color.global_1))
            }
            IsEnabled.ENABLED_WITH_CLICK -> {
                alpha = 1.0F
                isClickable = true
                setBackgroundResource(R.drawable.ripple_global1)
            }
        }
        text = model.text
    }
}
