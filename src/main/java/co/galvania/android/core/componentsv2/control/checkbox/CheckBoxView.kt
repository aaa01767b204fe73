package co.galvania.android.core.componentsv2.control.checkbox

import android.content.Context
import android.util.AttributeSet
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveCheckBox
import co.galvania.android.core.view.CoreItemView

/**
 * The view for a {@link CheckBoxModel}.
 */

class CheckBoxView : CoreItemView<CheckBoxModel> {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    override fun bind(model: CheckBoxModel, position: Int) {
        super.bind(model, position)

        val checkBox = findViewById<NoveCheckBox>(R.id.checkbox)
        // Overwrites whatever state the box had, including a tap since the last bind.
        checkBox.isChecked = model.isChecked

        // without a click action in the model, a no-op listener is set
        model.onClick ?: setOnClickListener { }

        // Cleared on every bind, so any foreground drawable set on this view is dropped.
        foreground = null
    }

    /**
     * The checked status of the checkbox in the view
     */
    fun isChecked(): Boolean = findViewById<NoveCheckBox>(R.id.checkbox).isChecked

    /**
     * Check or uncheck the checkbox
     */
    fun setChecked(value: Boolean) {
        // Changes only the view; model.isChecked keeps its old value.
        findViewById<NoveCheckBox>(R.id.checkbox).isChecked = value
    }
}
