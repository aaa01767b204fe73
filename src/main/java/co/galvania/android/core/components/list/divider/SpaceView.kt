/*
 * A spacer view that starts with zero-by-zero margin layout params. On bind, it sets its height or
 * width from whichever SpaceModel size is present.
 */
package co.galvania.android.core.components.list.divider

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import co.galvania.android.core.view.CoreItemView

class SpaceView : CoreItemView<SpaceModel> {
    /**
     * Every constructor installs 0x0 params, so the MarginLayoutParams casts in the update methods
     * succeed and an axis that is never set stays zero.
     */
    constructor(context: Context) : super(context) { layoutParams = ViewGroup.MarginLayoutParams(0,0) }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { layoutParams = ViewGroup.MarginLayoutParams(0,0) }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) { layoutParams = ViewGroup.MarginLayoutParams(0,0) }
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) { layoutParams = ViewGroup.MarginLayoutParams(0,0) }

    override fun bind(model: SpaceModel, position: Int) {
        super.bind(model, position)
        // Pixel floats are truncated, so 12.8 becomes 12. A null size leaves that axis unchanged,
        // so a reused view keeps the other axis from an earlier bind.
        model.verticalPixelSpace?.let { updateSpaceHeight(it.toInt()) }
        model.horizontalPixelSpace?.let { updateSpaceWidth(it.toInt()) }
    }

    private fun updateSpaceHeight(offset: Int) {
        val params = layoutParams as ViewGroup.MarginLayoutParams
        params.height = offset
    }

    private fun updateSpaceWidth(offset: Int) {
        val params = layoutParams as ViewGroup.MarginLayoutParams
        params.width = offset
    }

}
