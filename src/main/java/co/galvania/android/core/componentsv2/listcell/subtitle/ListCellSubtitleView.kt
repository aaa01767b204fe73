/*
 * Fills a reusable list cell from a ListCellSubtitleModel by setting the title, then showing the
 * label container only for a non-null, non-blank label bound into a LabelView. Whether the label
 * reacts to taps follows the model's enabled state, and every path sets the container's visibility
 * itself.
 */
package co.galvania.android.core.componentsv2.listcell.subtitle

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.components.list.labels.LabelModel
import co.galvania.android.core.components.list.labels.LabelView
import co.galvania.android.core.view.CoreItemView

class ListCellSubtitleView : CoreItemView<ListCellSubtitleModel> {
    constructor( context: Context) : super(context)
    constructor( context: Context,  attrs: AttributeSet?) : super(context, attrs)
    constructor( context: Context,  attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor( context: Context,  attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)


    override fun bind(model: ListCellSubtitleModel, position: Int) {
        super.bind(model, position)
        findViewById<NoveTextView>(R.id.txt_title).apply {
            text = model.title
        }

        model.label?.let { label ->
            if (!label.isBlank()) {
                LabelModel(label, LabelModel.State.DEFAULT).also { labelModel ->
                    if (model.isEnabled != IsEnabled.DISABLED) {
                        findViewById<FrameLayout>(R.id.label_container)
                            .setOnClickListener { model.labelOnClick?.invoke(this, position) }
                        labelModel.onClick = model.labelOnClick
                    } else {
                        // Clearing the listener matters because the view is rebound, and a handler
                        // from an earlier enabled model would otherwise still fire.
                        findViewById<FrameLayout>(R.id.label_container)
                            .setOnClickListener(null)
                        labelModel.onClick = null
                    }
                    findViewById<LabelView>(R.id.label)
                        .bind(labelModel)
                }
                findViewById<FrameLayout>(R.id.label_container).visibility = VISIBLE
            } else {
                findViewById<FrameLayout>(R.id.label_container).visibility = GONE
            }
        } ?: findViewById<FrameLayout>(R.id.label_container).apply {
            visibility = GONE
        }
    }
}
