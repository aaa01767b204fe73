/*
 * Shows a shimmering placeholder, built on ShimmerLayout, for content that is still loading. The
 * constructors that take attributes read the padding option into desiredPadding. When inflation
 * finishes, the children declared in XML are moved into one vertical LinearLayout, which fills the
 * frame and gets that padding at top and bottom. showLoading starts or stops the shimmer and shows
 * or hides the group at the same time. Exceptions thrown while drawing are logged instead of
 * propagating.
 */
package co.galvania.android.core.components.skeleton

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.kotlin.getSupportColor
import co.selrania.android.kotlin.iterator
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.core.R

import io.supercharge.shimmerlayout.ShimmerLayout

class SkeletonViewGroup : ShimmerLayout {

    /**
     * Top and bottom padding in pixels for the inner container. It is read in onFinishInflate, so
     * it must be set before inflation ends. It stays 0 with the one-argument constructor.
     */
    var desiredPadding = 0

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        // attrs is forced non-null, so these constructors fail unless they get an attribute set,
        // as they do during XML inflation.
        loadAttributes(context!!, attrs!!)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        loadAttributes(context!!, attrs!!)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        setShimmerColor(context.getSupportColor(R.color.shimmer_animation))
        background = context.getDrawable(R.color.neutral_6)

        val linearLayout = LinearLayout(context)
        linearLayout.orientation = LinearLayout.VERTICAL

        // Move all inflated children into a vertical container
        val children = mutableListOf<View>()
        // The children are collected first so that the group can be emptied before they are
        // re-added; a view that still has a parent cannot be added to another one.
        for (child in this) {
            children.add(child)
        }
        // Clears the children without requesting a new layout pass, since the container added
        // below replaces them at once.
        removeAllViewsInLayout()

        for (child in children) {
            linearLayout.addView(child, child.layoutParams)
        }

        val params = FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        linearLayout.setPadding(0, desiredPadding, 0, desiredPadding)
        addView(linearLayout, params)
    }

    fun loadAttributes(ctx: Context, attrs: AttributeSet) {
        val ta = ctx.theme.obtainStyledAttributes(attrs, R.styleable.SkeletonViewGroup, 0, 0)
        try {
            val hasHorizontalMargin = ta.getBoolean(R.styleable.SkeletonViewGroup_setListPadding, true)
            // The attribute defaults to true, so leaving it out of the XML still gives the 8dp
            // padding; only an explicit false keeps it at 0.
            if (hasHorizontalMargin) desiredPadding = ScreenUtils.dp2px(context, 8f).toInt()
        } finally {
            ta.recycle()
        }
    }

    /**
     * Drawing errors go to the LoggingService from ServiceProvider, and the rest of that draw pass
     * is skipped instead of crashing.
     */
    override fun dispatchDraw(canvas: Canvas?) {
        try {
            super.dispatchDraw(canvas)
        } catch (ex: Exception) {
            ServiceProvider.get(LoggingService::class.java).log(this, ex)
        }
    }

    /**
     * The animation and the visibility change together, so a hidden skeleton does not keep
     * animating, and GONE also releases its layout space.
     */
    fun showLoading(loading: Boolean) {
        if (loading) {
            startShimmerAnimation()
            visibility = View.VISIBLE
        } else {
            stopShimmerAnimation()
            visibility = View.GONE
        }
    }
}
