/*
 * Fills the switch form cell from a FormCellSwitchModel. After the base bind, the title and
 * description each go into their TextView, which collapses when its text is null. The switch's own
 * model then goes to the nested SwitchView with the row's position.
 */
package co.galvania.android.core.componentsv2.formcell.switcher

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import co.selrania.android.spencer.core.R
import co.galvania.android.core.componentsv2.control.switch_.SwitchView
import co.galvania.android.core.view.CoreItemView

/**
 * Root of componentv2_formcell_switch: txt_title and txt_description beside a SwitchView
 * (switchView).
 */
class FormCellSwitchView : CoreItemView<FormCellSwitchModel> {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun bind(model: FormCellSwitchModel, position: Int) {
        super.bind(model, position)
        // Only null hides a text view; an empty string does not. A model built with the
        // description-only constructor therefore yields a row with txt_title GONE.
        listOf(R.id.txt_title to model.title, R.id.txt_description to model.description).forEach { (id, text) ->
            findViewById<TextView>(id).apply {
                this.text = text
                visibility = if (text == null) View.GONE else View.VISIBLE
            }
        }
        findViewById<SwitchView>(R.id.switchView).bind(model.model, position)
    }
}
