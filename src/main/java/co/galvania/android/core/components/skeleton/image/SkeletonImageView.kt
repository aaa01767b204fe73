/*
 * A SkeletonView whose height can follow its measured width through a ratio read from XML, so a
 * placeholder image keeps its shape at any width.
 */
package co.galvania.android.core.components.skeleton.image

import android.content.Context
import android.util.AttributeSet

import co.selrania.android.spencer.core.R
import co.galvania.android.core.components.skeleton.SkeletonView

class SkeletonImageView : SkeletonView {

    /**
     * Height-to-width factor. -1, also the attribute default, means no ratio, and the size
     * measured by SkeletonView is kept.
     */
    private var ratio = -1f

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        loadAttributes(attrs!!)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        loadAttributes(attrs!!)
    }

    private fun loadAttributes(attrs: AttributeSet) {
        val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.SkeletonImageView, 0, 0)
        try {
            ratio = ta.getFloat(R.styleable.SkeletonImageView_ratio, -1f)
        } finally {
            ta.recycle()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (ratio != -1f) {
            // For example, a width of 300 px with a ratio of 0.5 gives a height of 150; toInt
            // drops any fraction. The height spec is not consulted here.
            val ratioHeight = (measuredWidth * ratio).toInt()
            setMeasuredDimension(measuredWidth, ratioHeight)
        }
    }
}
