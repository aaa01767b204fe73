/*
 * An item view showing a title next to a switch, with a loading mode in which a progress bar takes
 * the switch's place. bind copies the model's title and checked state onto the views.
 * getToggleState and updateToggleState read and write the switch itself. The loading flag records
 * the last value passed to setLoading.
 */
package co.galvania.android.core.components.list.controls.switch_

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.SwitchCompat
import androidx.core.view.isVisible
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.view.CoreItemView

class SingleLineSwitchItemView : CoreItemView<SingleLineSwitchModel> {
    constructor(context: Context)                                          : super(context)
    constructor(context: Context, attrs: AttributeSet?)                    : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int)     : super(
        context,
        attrs,
        defStyle
    )
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyle,
        defStyleRes
    )

    private var toggleState = false
    private var loading = false

    fun setToggleState(newState: Boolean) {
        toggleState = newState
    }

    fun getToggleState() = findViewById<SwitchCompat>(R.id.switchToggle).isChecked

    override fun bind(model: SingleLineSwitchModel, position: Int) {
        super.bind(model, position)
        findViewById<NoveTextView>(R.id.txt_title).text = model.title
        findViewById<SwitchCompat>(R.id.switchToggle).isChecked = model.switchState
    }

    fun getLoading() = loading

    // While loading, the progress indicator takes the place of the switch
    fun setLoading(loading: Boolean) {
        this.loading = loading
        // Setting isVisible to false makes the switch GONE, while the progress bar only turns
        // INVISIBLE. So when not loading, the bar still keeps its space in the layout.
        findViewById<SwitchCompat>(R.id.switchToggle).isVisible = !loading
        findViewById<ProgressBar>(R.id.prg_loading).visibility = if (loading) View.VISIBLE else View.INVISIBLE
    }

    fun updateToggleState(newstate: Boolean) {
        findViewById<SwitchCompat>(R.id.switchToggle).isChecked = newstate
    }
}
