/*
 * Sets up the dashboard feed's bottom sheet on the activity: it records the greeting and
 * quick-action sizes, makes the sheet hideable and computes the peek height. If that height is
 * still zero, it logs the layout measurements and calls loadFeed() again to retry. Otherwise it
 * collapses the sheet, forwards state and slide events to the activity, and attaches the behavior
 * to the feed view.
 */
package co.galvania.android.core.dashboard

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import co.selrania.android.application.util.ScreenUtils
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.utils.MathUtils
import com.obravia.android.spencer.core.feed.NativeFeedView
import com.google.android.material.bottomsheet.BottomSheetBehavior

internal class FeedLoadAction(
  private val activity: NativeDashboardActivity
) : Function1<CoordinatorLayout?, Unit> {
  override fun invoke(layout: CoordinatorLayout?) {
    activity.greetingDropHeight = ScreenUtils.dp2px(activity, 16.0f)
    val quickActions = activity.findViewById<View>(co.selrania.android.spencer.core.R.id.lin_actions_menuitems)
    // Adds the bottom margin to the height, so a 120 px bar with a 24 px margin gives 144. The
    // cast requires margin-carrying layout params, and both sizes are stored before
    // updatePeekHeight() runs.
    activity.quickActionHintHeightInclBotMargin = quickActions.height + (quickActions.layoutParams as ViewGroup.MarginLayoutParams).bottomMargin
    val feedBehavior = activity.feedBehavior
    feedBehavior.isHideable = true
    feedBehavior.skipCollapsed = false
    activity.updatePeekHeight()
    if (feedBehavior.getPeekHeight() == 0) {
      // Peek height is not known yet: log the layout measurements and load the feed again
      ServiceProvider.get(LoggingService::class.java).log(feedBehavior,
          "PEEK HEIGHT IS 0: " + activity.findViewById<CoordinatorLayout>(co.selrania.android.spencer.core.R.id.coordinatorlayout).getMeasuredHeight()
              + " - " + activity.findViewById<LinearLayout>(co.selrania.android.spencer.core.R.id.lin_homeview).getBottom()
              + " - " + (activity.findViewById<LinearLayout>(co.selrania.android.spencer.core.R.id.lin_homeview).getLayoutParams() as ViewGroup.MarginLayoutParams).bottomMargin)
      activity.loadFeed()
    } else {
      activity.updateFeedstate(BottomSheetBehavior.STATE_COLLAPSED)
      // setBottomSheetCallback replaces any earlier callback instead of adding one, so each
      // successful load leaves exactly one listener.
      feedBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, newState: Int) {
          activity.onBottomSheetStateChanged(newState)
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
          // A NaN offset is dropped before clamping, so onFeedSlide never receives it.
          if (slideOffset.isNaN()) {
            return
          }
          // Clamps the offset into -1..1, so 1.2 becomes 1.0 and -0.4 passes unchanged.
          activity.onFeedSlide(MathUtils.constrain(slideOffset, -1.0f, 1.0f))
        }
      })
      val feed = activity.findViewById<NativeFeedView>(co.selrania.android.spencer.core.R.id.feed)
      ((feed.getLayoutParams()) as CoordinatorLayout.LayoutParams).behavior = activity.feedBehavior
      // Uses the peek height as the minimum height, so the feed view is never measured shorter
      // than its collapsed size.
      activity.findViewById<NativeFeedView>(co.selrania.android.spencer.core.R.id.feed).setMinimumHeight(activity.feedBehavior.getPeekHeight())
    }
  }
}
