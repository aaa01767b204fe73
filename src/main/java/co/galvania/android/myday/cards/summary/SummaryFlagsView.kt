/*
 * Fills the tasks_flags layout with per-priority counts. Each of the three count text views shows
 * its number, and the row container around it is hidden when that count is zero.
 */
package co.galvania.android.myday.cards.summary

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import co.galvania.android.core.view.CoreItemView
import co.galvania.android.myday.R

class SummaryFlagsView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int = 0
) : CoreItemView<SummaryFlagsModel>(context, attrs, defStyleAttr) {

    /**
     * Priorities fill numbered slots: high goes to 1, medium to 2 and normal to 3. Only a count of
     * exactly zero hides a row, so negative values still show. The views are looked up on every
     * bind, so the layout must contain all six ids.
     */
    override fun bind(model: SummaryFlagsModel, position: Int) {
        super.bind(model, position)
        findViewById<TextView>(R.id.tasks_flags_prio_1_count).setText(model.high.toString())
        findViewById<LinearLayout>(R.id.tasks_flags_prio_1_container).visibility = if (model.high == 0) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tasks_flags_prio_2_count).setText(model.medium.toString())
        findViewById<LinearLayout>(R.id.tasks_flags_prio_2_container).visibility = if (model.medium == 0) View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.tasks_flags_prio_3_count).setText(model.normal.toString())
        findViewById<LinearLayout>(R.id.tasks_flags_prio_3_container).visibility = if (model.normal == 0) View.GONE else View.VISIBLE
    }
}
