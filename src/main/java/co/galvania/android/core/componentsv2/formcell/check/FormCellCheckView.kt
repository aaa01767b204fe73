/*
 * Binds a FormCellCheckModel onto a row with a title, an optional description and an embedded
 * CheckBoxView, which is bound to the nested checkbox model at position 0.
 */
package co.galvania.android.core.componentsv2.formcell.check

import android.content.Context
import android.util.AttributeSet
import android.view.View
import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.componentsv2.control.checkbox.CheckBoxView
import co.galvania.android.core.view.CoreItemView

class FormCellCheckView : CoreItemView<FormCellCheckModel> {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun bind(model: FormCellCheckModel, position: Int) {
        super.bind(model, position)

        findViewById<NoveTextView>(R.id.txt_title).text = model.title

        // Both branches set visibility, so a view bound again keeps no earlier description state;
        // an empty, non-null description is still shown.
        if (model.description == null) {
            findViewById<NoveTextView>(R.id.txt_description).visibility = View.GONE
        } else {
            findViewById<NoveTextView>(R.id.txt_description).text = model.description
            findViewById<NoveTextView>(R.id.txt_description).visibility = View.VISIBLE
        }

        (findViewById<View>(R.id.checkBoxView) as CheckBoxView).bind(model.checkBoxModel, 0)

        // Only when both the cell and its checkbox are disabled is the checkbox forced back to
        // full opacity, replacing whatever alpha it had.
        if (model.isEnabled == IsEnabled.DISABLED && model.checkBoxModel.isEnabled == IsEnabled.DISABLED) {
            findViewById<View>(R.id.checkBoxView).alpha = 1f
        }
    }
}
