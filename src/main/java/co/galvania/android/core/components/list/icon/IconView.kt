/*
 * Binds an IconModel to a single image. It styles the image through applyStyle and spaces it with
 * the model's padding inside the image and margin outside the view. Each of these is the same
 * value on all four sides.
 */
package co.galvania.android.core.components.list.icon

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import co.selrania.android.spencer.core.R
import co.galvania.android.core.view.CoreItemView
import co.galvania.android.core.view.ImageView.applyStyle

/**
 * Root of component_icon: the image (img_icon) with the model's padding around it, and the
 * model's margin around the view, both in px.
 */
class IconView : CoreItemView<IconModel> {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    override fun bind(model: IconModel, position: Int) {
        super.bind(model, position)
        findViewById<ImageView>(R.id.img_icon).apply {
            // The model's emptyVisibility is passed to applyStyle along with the image style.
            applyStyle(model.image.imageViewStyle, model.image.emptyVisibility)
            // One value serves every side, so a padding of 8 gives 8 px on each side of the image.
            setPadding(model.padding, model.padding, model.padding, model.padding)
        }
        (layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
            params.setMargins(model.margin, model.margin, model.margin, model.margin)
            // Reassigning the params makes the new margin take effect. If the parent's params
            // carry no margins, the margin is skipped.
            layoutParams = params
        }
    }
}
