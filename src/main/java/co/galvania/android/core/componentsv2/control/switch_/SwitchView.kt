/*
 * Renders a SwitchModel into a row view holding a switch and a progress bar. bind pushes the
 * model's flag onto the switch. isChecked and setChecked then work on the switch alone, so the
 * bound model keeps its old value until the next bind. The loading property swaps which of the two
 * children is shown.
 */
package co.galvania.android.core.componentsv2.control.switch_

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveSwitch
import co.galvania.android.core.view.CoreItemView

class SwitchView : CoreItemView<SwitchModel> {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun bind(model: SwitchModel, position: Int) {
        super.bind(model, position)

        val ns: NoveSwitch = findViewById(R.id.switcher)
        ns.isChecked = model.isChecked

        if (model.onClick == null) {
            this.setOnClickListener { }
        }

        this.foreground = null
    }

    fun isChecked(): Boolean {
        val ns: NoveSwitch = findViewById(R.id.switcher)
        return ns.isChecked
    }

    fun setChecked(enable: Boolean) {
        val ns: NoveSwitch = findViewById(R.id.switcher)
        ns.isChecked = enable
    }

    /**
     * When true, the switch is GONE and the progress bar is visible. When false, the progress bar
     * is INVISIBLE, so it still keeps its layout space.
     */
    var loading: Boolean = false
        set(value) {
            field = value
            val ns: NoveSwitch = findViewById(R.id.switcher)
            ns.visibility = if (value) View.GONE else View.VISIBLE

            val prg: ProgressBar = findViewById(R.id.prg_loading)

            prg.visibility = if (value) View.VISIBLE else View.INVISIBLE
        }
}
