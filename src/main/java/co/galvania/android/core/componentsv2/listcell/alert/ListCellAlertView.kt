/*
 * Shows a ListCellAlertModel as a list row: bind runs the base bind, then hands the wrapped
 * AlertModel to the AlertView inside the layout, so all alert rendering lives in AlertView.
 */
package co.galvania.android.core.componentsv2.listcell.alert

import android.content.Context
import android.util.AttributeSet
import co.selrania.android.spencer.core.R
import co.galvania.android.core.componentsv2.alert.AlertView
import co.galvania.android.core.view.CoreItemView

/**
 * Root of componentv2_listcell_alert: the row's padding around an AlertView (alert), which shows
 * the model's alert.
 */
class ListCellAlertView : CoreItemView<ListCellAlertModel> {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun bind(model: ListCellAlertModel, position: Int) {
        super.bind(model, position)
        // The layout must provide an AlertView with id alert; it is looked up on every bind and
        // given the row's own position.
        findViewById<AlertView>(R.id.alert).bind(model.alert, position)
    }
}
