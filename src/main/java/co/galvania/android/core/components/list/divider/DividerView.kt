/*
 * Applies a DividerModel's dp offsets as the left, top and bottom margins of the divider content,
 * converting each offset to pixels.
 */
package co.galvania.android.core.components.list.divider

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.spencer.core.R
import co.galvania.android.core.view.CoreItemView

class DividerView : CoreItemView<DividerModel> {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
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

    override fun bind(model: DividerModel, position: Int) {
        super.bind(model, position)
        val params = findViewById<View>(R.id.divider_content).layoutParams as ViewGroup.MarginLayoutParams
        // Each offset goes through ScreenUtils.dp2px and is then truncated by toInt, so a
        // converted 16.75 becomes 16 px. A null offset gives 0.
        params.leftMargin = model.leftDensityPixelsOffset?.let { ScreenUtils.dp2px(context, it).toInt() } ?: 0
        params.topMargin = model.topDensityPixelOffset?.let { ScreenUtils.dp2px(context, it).toInt() } ?: 0
        params.bottomMargin = model.bottomDensityPixelOffset?.let { ScreenUtils.dp2px(context, it).toInt() } ?: 0
    }
}
