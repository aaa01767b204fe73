/*
 * Binds a ListCellTitleModel to the title cell. It tints the optional icon with
 * R.color.icons_highlight, resolves the title from a string resource, and shows the label only
 * when it is non-blank. For an enabled model, the label click is wired both on the container and
 * on the LabelModel. For a DISABLED model, both are cleared.
 */
package co.galvania.android.core.componentsv2.listcell.title

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

import co.selrania.android.spencer.core.R
import co.selrania.android.ui.widget.NoveTextView
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.components.list.labels.LabelModel
import co.galvania.android.core.components.list.labels.LabelView
import co.galvania.android.core.view.CoreItemView
import co.galvania.android.core.view.ImageView.applyStyle
import co.galvania.android.core.view.ImageView.ImageViewStyle

import com.obravia.android.spencer.core.view.MediaImageView

class ListCellTitleView : CoreItemView<ListCellTitleModel> {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
        super(context, attrs, defStyleAttr, defStyleRes)

    override fun bind(model: ListCellTitleModel, position: Int) {
        super.bind(model, position)

        findViewById<MediaImageView>(R.id.img_icon).applyStyle(model.icon?.let {
            ImageViewStyle(imageResourceId = it, colorResourceId = R.color.icons_highlight)
        })
        findViewById<NoveTextView>(R.id.txt_title).text = context.getString(model.title)

        // A null label or a whitespace-only one such as "  " hides the container, so a recycled
        // cell does not keep an earlier row's label.
        if (model.label.isNullOrBlank()) {
            findViewById<FrameLayout>(R.id.label_container).visibility = View.GONE
        } else {
            val labelModel = LabelModel(model.label, LabelModel.State.DEFAULT)
            // Any isEnabled value other than DISABLED makes the label clickable.
            if (model.isEnabled != IsEnabled.DISABLED) {
                findViewById<FrameLayout>(R.id.label_container).setOnClickListener {
                    // The callback gets this cell view, not the container, along with the bound
                    // position.
                    model.labelOnClick?.invoke(
                        this,
                        position
                    )
                }
                labelModel.onClick = model.labelOnClick
            } else {
                // Clearing both listeners means a disabled row drops any callback left from an
                // earlier bind.
                findViewById<FrameLayout>(R.id.label_container).setOnClickListener(null)
                labelModel.onClick = null
            }

            (findViewById<View>(R.id.label) as LabelView).bind(labelModel)
            // Visibility is set back explicitly because an earlier bind with a blank label may
            // have set it to GONE.
            findViewById<FrameLayout>(R.id.label_container).visibility = View.VISIBLE
        }
    }
}
