/*
 * Ties a title and a search bar inside an AppBarLayout to vertical nested scrolling in a
 * CoordinatorLayout. Before the scrolling view moves, onNestedPreScroll shifts the search top
 * margin by 0.45 of each scroll step, keeping it between a converted 0 dp and the margin first
 * read. It lifts the title by the same distance, fades it, and reports the consumed pixels. The
 * progress property reads and writes that same margin as a fraction.
 */
package co.galvania.android.core.search

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat

import co.selrania.android.application.util.ScreenUtils
import co.galvania.android.core.utils.MathUtils

import com.google.android.material.appbar.AppBarLayout

/**
 * SearchAppBarBehaviour is a search behaviour which works with an AppBarLayout.
 *
 * @param title the title linear layout which is the target of control within the AppBarLayout to sync alpha with
 * @param search the search linear layout which is the target of control within the AppBarLayout to sync top margin with
 */
class SearchAppBarBehaviour(
        val title: LinearLayout,
        val search: LinearLayout,
        val scrollConsumedListener: (Int) -> Unit
) : AppBarLayout.ScrollingViewBehavior() {

    val minSearchMarginTop: Float by lazy { ScreenUtils.dp2px(search.context, 0f) }

    val searchLayoutParams: FrameLayout.LayoutParams by lazy {
        search.layoutParams as FrameLayout.LayoutParams
    }

    /**
     * Captured on first read only; both progress and onNestedPreScroll rewrite topMargin, so
     * reading this after a change would lock in the wrong baseline.
     */
    val originMarginTop by lazy {
        searchLayoutParams.topMargin
    }

    val originalTitleHeight by lazy {
        title.measuredHeight
    }

    val titleLayoutParams: FrameLayout.LayoutParams by lazy {
        title.layoutParams as FrameLayout.LayoutParams
    }

    val originalTitleMarginTop by lazy {
        titleLayoutParams.topMargin
    }


    /**
     * With an origin of 100 and a minimum of 0, a search margin of 40 reads as 0.4, and 1 means
     * fully expanded.
     */
    var progress: Float
        get() = (searchLayoutParams.topMargin - minSearchMarginTop) / (originMarginTop - minSearchMarginTop)
        set(value) {
            // Setting 0.5 with an origin of 100 gives a search margin of 50 and a title margin of
            // -50.
            val constrainedMarginTop = MathUtils
                    .constrain((originMarginTop * value).toDouble(), minSearchMarginTop.toDouble(), originMarginTop.toDouble())

            val difference = originMarginTop - constrainedMarginTop

            titleLayoutParams.topMargin = -difference.toInt()

            title.alpha = value
            title.requestLayout()

            searchLayoutParams.topMargin = constrainedMarginTop.toInt()
            search.requestLayout()
        }

    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        return dependency is AppBarLayout
    }

    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: View, target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        val marginSizeRatio = 0.45
        val range = originMarginTop - minSearchMarginTop
        // With an origin of 100, a minimum of 0, a margin of 100 and dy 40: delta is 18, the new
        // margin is 82 and progress is 0.82.
        val delta = dy * marginSizeRatio

        val constrainedMarginTop = MathUtils.constrain(
                (searchLayoutParams.topMargin - delta),
                minSearchMarginTop.toDouble(),
                originMarginTop.toDouble()
        )


        val remainingConstrainTop = (searchLayoutParams.topMargin - constrainedMarginTop)

        val progress = ((constrainedMarginTop - minSearchMarginTop) / range).toFloat()

        val difference = originMarginTop - constrainedMarginTop

        titleLayoutParams.topMargin = -difference.toInt()

        // The title stays fully visible only at progress 1 and reaches alpha 0 at progress 0.7, so
        // 0.82 gives 0.4.
        title.alpha = (progress - .70f) / (1 - 0.70f)
        title.requestLayout()

        searchLayoutParams.topMargin = constrainedMarginTop.toInt()
        search.requestLayout()

        // The consumed scroll is limited to the margin actually moved. A move of 18 gives round(18
        // / 0.45) = 40, which is all of dy. At the minimum margin, nothing is consumed.
        val actualScroll = MathUtils.constrain(dy.toDouble(), -1 * Math.abs(remainingConstrainTop), Math.abs(remainingConstrainTop))
        consumed[1] = Math.round(actualScroll / marginSizeRatio).toInt()

        scrollConsumedListener(consumed[1])

        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
    }

    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: View, directTargetChild: View, target: View, axes: Int): Boolean {
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL
    }

    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: View, directTargetChild: View, target: View, axes: Int, type: Int): Boolean {
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL
    }
}
