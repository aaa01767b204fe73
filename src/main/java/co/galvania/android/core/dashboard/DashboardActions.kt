package co.galvania.android.core.dashboard

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.recyclerview.widget.RecyclerView
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import com.obravia.android.spencer.core.feed.swipe.SwipeAction
import com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_HIDDEN
import com.google.android.material.snackbar.Snackbar
import kotlin.jvm.internal.Ref
import kotlinx.android.synthetic.main.dashboard_activity.*
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch

/**
 * Ends one FAB pulse: the FAB shrinks back to its size and, until the user has tapped it once,
 * pulses again.
 */
internal fun pulseFabEndAction(activity: NativeDashboardActivity) = Runnable {
    activity.fab_actions?.animate()
        ?.setDuration(600)
        ?.scaleX(1F)
        ?.scaleY(1F)
        ?.setInterpolator(AccelerateDecelerateInterpolator())
        ?.withEndAction {
            if (!activity.tutorialService.hasPulsedFab) activity.pulseFab()
        }
}

/**
 * Follows a scroll of the menu. [scrollStart] is the raw y where the scroll began (null when no
 * scroll runs) and [scrollDiff] how far the finger has moved up since. When the feed is hidden
 * and the menu cannot scroll further, moving on past the threshold pulls the feed up with the
 * finger; the touch handler snaps it to collapsed on release.
 */
internal fun NativeDashboardActivity.scrollGestureListener(scrollStart: Ref.ObjectRef<Float>, scrollDiff: Ref.FloatRef) =
    object : GestureDetector.SimpleOnGestureListener() {
        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            val pulling = feed.translationY != 0F
            val atMenuEnd = feedBehavior.state == STATE_HIDDEN && !scrollView.canScrollVertically(1)
            if (scrollStart.element == null || (!pulling && !atMenuEnd)) {
                // The menu scrolls itself; a pull is measured from where it reaches its end.
                scrollStart.element = e2.rawY
                scrollDiff.element = 0F
                return false
            }
            scrollDiff.element = scrollStart.element!! - e2.rawY
            feed.translationY = if (scrollDiff.element > SWIPE_Y_SCROLL_THRESSHOLD) {
                -minOf(scrollDiff.element - SWIPE_Y_SCROLL_THRESSHOLD, feedBehavior.peekHeight.toFloat())
            } else {
                0F
            }
            return false
        }
    }

/**
 * Undo of a card swipe: the card's row is bound again, which puts the card back in place.
 */
internal fun onCardSwipedUndoListener(swipeAction: SwipeAction) = View.OnClickListener {
    (swipeAction.mCardView.parent as? RecyclerView)?.adapter?.notifyItemChanged(swipeAction.position)
}

/**
 * When the undo bar goes away without undo, the swiped card is told so and removed from the feed.
 */
internal fun NativeDashboardActivity.onCardSwipedCallback(swipeAction: SwipeAction) = object : Snackbar.Callback() {
    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
        if (event == DISMISS_EVENT_ACTION) return
        swipeAction.mCardView.onUndoNotCalled()
        launch { feedService.removeCardAndNotify(swipeAction.mDbCard) }
    }
}

/**
 * Syncs every enabled module, applies the cards they produced to the feed, then ends the loading
 * state and tracks the home screen.
 */
internal suspend fun syncFeed(activity: NativeDashboardActivity) {
    try {
        activity.spencerSyncManager.initiateSynchronization()
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        ServiceProvider.get(LoggingService::class.java).log(activity, e)
    }
    activity.feedService.applyChanges()
    activity.tutorialService.onSyncCompleted()
    activity.completeSync()
    activity.analyticsTrack()
}
