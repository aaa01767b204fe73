/*
 * A bottom-sheet behavior for a FrameLayout that uses reflection to overwrite the superclass's
 * private parentHeight with the parent's height minus a 44 dp offset, and reapplies it after every
 * layout and dependency change. When a nested scroll stops while the sheet is being dragged, it
 * picks the next sheet state from the hosting activity's last settled state and last scroll delta,
 * and asks the activity to apply it instead of running the default settling. setStateCompat can
 * force a state to be applied again even when it is already current.
 */
package co.galvania.android.core.dashboard.behaviour

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.dashboard.NativeDashboardActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior

class FeedBehavior : BottomSheetBehavior<FrameLayout> {

  /**
   * Last computed reduced height. It is kept when the parent reports height 0, so an unmeasured
   * parent does not push 0 into the superclass, but it is 0 until the first measured pass.
   */
  var lastSetParentHeight: Int = 0
  var MIN_BOTTOM_OFFSET: Int = 0

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    // The 44 dp offset in pixels, as ScreenUtils.dp2px returns it, which is subtracted from the
    // parent height.
    MIN_BOTTOM_OFFSET = context?.run { ScreenUtils.dp2px(this, 44.0f).toInt() } ?: 0
  }

  override fun onLayoutChild(parent: CoordinatorLayout, child: FrameLayout,
                             layoutDirection: Int): Boolean {
    val layoutReturnValue = super.onLayoutChild(parent, child, layoutDirection)
    // super.onLayoutChild sets its own parentHeight from the parent, so the reduced value must be
    // written afterwards or it would be lost.
    updateParentHeight(parent)
    return layoutReturnValue
  }

  fun setStateCompat(parent: CoordinatorLayout,
                     state: Int,
                     forceState: Boolean = false) {
    // Resetting the private "state" field of BottomSheetBehavior makes setState apply even when unchanged
    if (forceState) {
      // -1 matches no STATE_ constant, so the following setState sees a change and acts even if
      // the requested state is already current.
      javaClass.superclass?.getDeclaredField("state")?.also {
        it.isAccessible = true
        it?.set(this, -1)
      }
    }

    super.setState(state)
    updateParentHeight(parent)

    if (forceState) {
      // 140 ms later the requested state is written straight into the private field, whatever the
      // sheet has reached by then.
      parent.postDelayed({
        javaClass.superclass?.getDeclaredField("state")?.also {
          it.isAccessible = true
          it?.set(this, state)
        }
      }, 140)
    }
  }

  fun updateParentHeight(parent: CoordinatorLayout) {
    if (parent.height > 0) {
      // For example, a 2000 px parent with a 132 px offset gives 1868.
      lastSetParentHeight = parent.height - MIN_BOTTOM_OFFSET
    }
    // Overrides the private "parentHeight" field of BottomSheetBehavior
    javaClass.superclass?.getDeclaredField("parentHeight")?.also {
      it.isAccessible = true
      it?.set(this, lastSetParentHeight)
    }
  }

  override fun onDependentViewChanged(parent: CoordinatorLayout, child: FrameLayout,
                                      dependency: View): Boolean {

    ServiceProvider.get(LoggingService::class.java).log(this, "View dependency changed")
    // The reduced height is written both before and after the super call, so it is in place while
    // the superclass handles the change and after it returns.
    updateParentHeight(parent)
    val onDependentViewChangedReturnValue = super.onDependentViewChanged(parent, child, dependency)
    updateParentHeight(parent)
    return onDependentViewChangedReturnValue
  }

  override fun onDependentViewRemoved(parent: CoordinatorLayout, child: FrameLayout,
                                      dependency: View) {
    ServiceProvider.get(LoggingService::class.java).log(this, "on dpendant view removed")
    updateParentHeight(parent)
    super.onDependentViewRemoved(parent, child, dependency)
    updateParentHeight(parent)
  }

  /**
   * Acts only while the sheet is dragging. A non-negative lastScrollDiffY counts as scrolling
   * down, so zero counts as down. It returns true for the expanded, collapsed and hidden cases
   * even when no new state is requested, which suppresses default settling. The child's context
   * must be a NativeDashboardActivity or the cast throws.
   */
  private fun handleStopScroll(coordinatorLayout: CoordinatorLayout, child: FrameLayout, target: View): Boolean {
    val activity = child.context!! as NativeDashboardActivity
    val isScrollingDown = activity.lastScrollDiffY >= 0
    if (state == STATE_DRAGGING) {
      when (activity.lastSettledSheetState) {
        // From expanded, only an upward scroll leads to a move, which is to collapsed.
        STATE_EXPANDED -> {

          ServiceProvider.get(LoggingService::class.java).log(this, "Last state is expanded")
          if (!isScrollingDown) {
            ServiceProvider.get(LoggingService::class.java).log(this, "Taking over behavior to collapsed state")
            activity.updateFeedstate(STATE_COLLAPSED)
          }
          return true
        }
        // From collapsed, scrolling down expands the sheet and scrolling up hides it.
        STATE_COLLAPSED -> {
          ServiceProvider.get(LoggingService::class.java).log(this, "Last state is collapsed")
          if (isScrollingDown) {
            ServiceProvider.get(LoggingService::class.java).log(this, "Taking over behavior to expanded state")
            activity.updateFeedstate(STATE_EXPANDED)
          } else {
            ServiceProvider.get(LoggingService::class.java).log(this, "Taking over behavior to hidden state")
            activity.updateFeedstate(STATE_HIDDEN)
          }
          return true
        }
        // From hidden, only a downward scroll leads to a move, which is to collapsed.
        STATE_HIDDEN -> {
          ServiceProvider.get(LoggingService::class.java).log(this, "Last state is hidden")
          if (isScrollingDown) {
            ServiceProvider.get(LoggingService::class.java).log(this, "Taking over behavior to collapsed state")
            activity.updateFeedstate(STATE_COLLAPSED)
          }
          return true
        }
      }
    }
    return false
  }

  /**
   * Both overloads share the same takeover logic and fall back to the superclass only when it
   * returns false.
   */
  override fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout, child: FrameLayout, target: View) {
    val handledEvent = handleStopScroll(coordinatorLayout, child, target)
    if (!handledEvent) {
      super.onStopNestedScroll(coordinatorLayout, child, target)
    }
  }

  override fun onStopNestedScroll(coordinatorLayout: CoordinatorLayout, child: FrameLayout, target: View, type: Int) {
    val handledEvent = handleStopScroll(coordinatorLayout, child, target)
    if (!handledEvent) {
      super.onStopNestedScroll(coordinatorLayout, child, target, type)
    }
  }
}
