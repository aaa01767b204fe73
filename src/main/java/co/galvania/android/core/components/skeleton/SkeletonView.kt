package co.galvania.android.core.components.skeleton

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import co.selrania.android.spencer.core.R

/**
 * A grey rounded block standing in for content that is still loading.
 */
open class SkeletonView : View {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * The colour is looked up once, when the view is made.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(getContext(), R.color.shimmer_animation) }
    private val bounds = RectF()
    /**
     * A 4 dp corner radius in pixels. At a density of 2.0 this is 8 px.
     */
    private val radius = 4 * resources.displayMetrics.density

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The rectangle is refreshed on every draw from the current size, so it follows resizing
        // without any extra state.
        bounds.set(0F, 0F, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(bounds, radius, radius, paint)
    }
}
