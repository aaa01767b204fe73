/*
 * Renders a CollapsableModel as a title over child rows built by ComponentResolver, and hides rows
 * past collapsedCount until it is expanded. bind rebuilds all rows and resets to collapsed, and
 * toggle flips the flag. Both end in updateExpanded, which recomputes row visibility and the
 * chevron from the current children, so it must run after the rows are added.
 */
package co.galvania.android.core.components.collapsable

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import co.selrania.android.spencer.core.R
import co.galvania.android.core.components.ComponentResolver
import co.galvania.android.core.view.CoreItemView

/**
 * Root of component_collapsable: the title (txt_title), a chevron (ico_right) and the rows
 * (lin_items), of which only the first collapsedCount show until [toggle] expands them.
 */
class CollapsableItemView : CoreItemView<CollapsableModel> {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    private val componentResolver = ComponentResolver()
    private var expanded = false

    override fun bind(model: CollapsableModel, position: Int) {
        super.bind(model, position)
        findViewById<TextView>(R.id.txt_title).text = model.title

        val container = findViewById<LinearLayout>(R.id.lin_items)
        // Rows are rebuilt on each bind, so a recycled view never keeps rows from an earlier
        // model.
        container.removeAllViews()
        // Items for which the resolver makes no view are left out, so child indices can differ
        // from item indices.
        model.items.forEach { item ->
            componentResolver.createViewFromModel(context, item, container)?.let { view ->
                componentResolver.resolveViewTypeAndBind(view, item)
                container.addView(view)
            }
        }
        // A newly bound model always starts collapsed, even when the recycled view was expanded.
        expanded = false
        updateExpanded()
    }

    /**
     * Shows all rows when expanded, or only the first ones when collapsed.
     */
    fun toggle() {
        expanded = !expanded
        updateExpanded()
    }

    private fun updateExpanded() {
        // With no model bound, collapsedCount is 0, so the collapsed state hides every row.
        val collapsedCount = model?.collapsedCount ?: 0
        val container = findViewById<LinearLayout>(R.id.lin_items)
        for (index in 0 until container.childCount) {
            // With 5 rows and collapsedCount 2, rows 0 and 1 show while collapsed and all 5 show
            // while expanded.
            container.getChildAt(index).visibility = if (expanded || index < collapsedCount) View.VISIBLE else View.GONE
        }
        findViewById<ImageView>(R.id.ico_right).apply {
            // Nothing to expand when every row already shows.
            visibility = if (container.childCount > collapsedCount) View.VISIBLE else View.GONE
            // The chevron is turned half a circle while the view is expanded.
            rotation = if (expanded) 180F else 0F
        }
    }
}
