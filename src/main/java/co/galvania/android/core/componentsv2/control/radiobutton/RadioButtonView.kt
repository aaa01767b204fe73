/*
 * Renders a RadioButtonModel into a row view. bind copies the model's flag onto the child radio
 * button and adjusts click handling and the foreground. After that, isChecked and setChecked read
 * and write that child directly, without touching the model.
 */
package co.galvania.android.core.componentsv2.control.radiobutton

import android.content.Context
import android.util.AttributeSet
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveRadioButton
import co.galvania.android.core.view.CoreItemView

class RadioButtonView : CoreItemView<RadioButtonModel> {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun bind(model: RadioButtonModel, position: Int) {
        super.bind(model, position)

        val rb: NoveRadioButton = findViewById(R.id.radiobutton)
        rb.isChecked = model.isChecked

        // Android marks a view clickable once it gets any listener, so with no onClick the row
        // still accepts taps but does nothing.
        if (model.onClick == null) {
            this.setOnClickListener { }
        }

        this.foreground = null
    }

    fun isChecked(): Boolean {
        val rb: NoveRadioButton = findViewById(R.id.radiobutton)
        return rb.isChecked
    }

    fun setChecked(enable: Boolean) {
        val rb: NoveRadioButton = findViewById(R.id.radiobutton)
        rb.isChecked = enable
    }
}
