/*
 * A FrameLayout that inflates a feed layout and shows FeedService cards in a vertical
 * RecyclerView. FeedUpdatedAction events become adapter notifications, and a new card stack from
 * the service replaces the adapter's whole collection. Touch releases, child attach events and
 * onPositionChanged each compare a SpencerCardView's current screen visibility with its last
 * recorded one and call onAppearChanged only when they differ. init must run before the other
 * methods, because the layout manager and adapter are lateinit fields assigned there. Large upward
 * drags at the top of the list are reported to overscrollListener.
 */
package com.obravia.android.spencer.core.feed

import android.content.Context
import android.os.Looper
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.selrania.android.collections.collections.observable.ArrayListObservable
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.selrania.android.spencer.core.R
import co.galvania.android.core.feed.FeedService
import co.galvania.android.core.utils.MathUtils
import co.galvania.android.core.utils.ScreenVisiblity
import co.galvania.android.core.utils.isAnimating
import co.galvania.android.core.utils.getScreenVisiblity

import com.obravia.android.spencer.core.data.card.SpencerTemplateCard
import com.obravia.android.spencer.core.data.card.view.DbCard
import com.obravia.android.spencer.core.data.card.view.SpencerCardView
import com.obravia.android.spencer.core.feed.NativeFeedService.FeedUpdatedAction

import kotlinx.android.synthetic.main.component_feedview_content.view.*

import org.koin.core.KoinComponent
import org.koin.core.inject

class NativeFeedView : FrameLayout, KoinComponent {

    companion object {
        /**
         * The value is fixed at true, so enableSwipe passes false to the adapter whatever argument
         * it receives.
         */
        private val forceDisableSwipe: Boolean? = true
    }

    val feedService by inject<FeedService>()

    private lateinit var mLinearLayoutManager: LinearLayoutManager
    private lateinit var adapter: FeedBindableRecyclerViewAdapter
    private val itemUpdatedListener = { feedUpdateAction: FeedUpdatedAction -> onFeedUpdateActionReceived(feedUpdateAction); }
    /**
     * Lazy, so the service is first asked for its cards when init builds the adapter.
     */
    private val feedCards by lazy { feedService.getImmutableFeedCards() }

    /**
     * Receives the negative dy of an upward scroll that happens while the list is already at its
     * top.
     */
    var overscrollListener: ((Int) -> Unit)? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int = 0) : super(context, attrs, defStyle) {
        init()
    }

    private fun addchildContents() {
        //construct from xml
        LayoutInflater.from(context)
                .inflate(R.layout.component_feedview_content, this, true)
    }

    private fun init() {
        // In the layout preview, inflation and service access are skipped, which leaves the
        // lateinit layout manager and adapter unassigned.
        if (isInEditMode) return
        addchildContents()
        // Each new card stack from the service replaces the adapter's whole collection through
        // notifyNewCardStack.
        feedService.setNewCardsListener { cards: List<DbCard<*>> ->
            notifyNewCardStack(cards)
        }
        mLinearLayoutManager = LinearLayoutManager(context)
        lst_feed.layoutManager = mLinearLayoutManager
        loadListeners()
        adapter = FeedBindableRecyclerViewAdapter(context, 0, ArrayListObservable(feedCards), lst_feed)
        adapter.enableSwipe(false)
        lst_feed.adapter = adapter
        lst_feed.itemAnimator = DefaultItemAnimator()

        // Shows the empty state when the initial card list has no items.
        showEmpty(adapter.itemCount == 0)
    }


    // Intercept on touch
    private fun loadListeners() {
        lst_feed.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // check overscroll action
                recyclerView.apply {
                    // An offset of 0 means the list is at its top and a negative dy is an upward
                    // scroll, so dy = -60 fires the listener while dy = -30 does not.
                    if (computeVerticalScrollOffset() == 0 && dy < -40) {
                        overscrollListener?.invoke(dy)
                    }
                }
            }
        })


        lst_feed.addOnChildAttachStateChangeListener(object: RecyclerView.OnChildAttachStateChangeListener{
            override fun onChildViewAttachedToWindow(view: View) {
                (view as? SpencerCardView<*>)?.apply {
                    val newVisibility = getScreenVisiblity()
                    // A card coming into the window gets its visibility measured, and
                    // onAppearChanged fires only if that differs from the recorded value.
                    if (lastScreenVisibility != newVisibility) onAppearChanged(newVisibility)
                }
            }

            // A detached card is always reported as GONE, without comparing against its last
            // visibility.
            override fun onChildViewDetachedFromWindow(view: View) {
                 (view as? SpencerCardView<*>)?.onAppearChanged(ScreenVisiblity.GONE)
            }

        })

        lst_feed.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        // check visibility
                        checkChildVisibility()
                    }
                }
                // Returning false leaves the event to RecyclerView, so scrolling and flinging
                // still work.
                return false
            }

        })
    }


    /**
     * check if card visibility has changed if
     * user scrolled / cards or validation cards got into view
     */
    fun onPositionChanged() {
        checkChildVisibility()
    }

    private fun checkChildVisibility() {
        val p1 = mLinearLayoutManager.findFirstVisibleItemPosition()
        val p2 = mLinearLayoutManager.findLastVisibleItemPosition()
        // Walks the inclusive range of visible adapter positions and checks each card view found
        // there.
        for (i in p1..p2) {
            (mLinearLayoutManager.findViewByPosition(i) as? SpencerCardView<*>)?.let {
                // Cards that are animating are skipped, so their visibility is not measured while
                // they move.
                if (!it.isAnimating()) {
                    val newVisibility = it.getScreenVisiblity()
                    if (it.lastScreenVisibility != newVisibility) it.onAppearChanged(newVisibility)
                }
            }
        }
    }

    @Synchronized
    internal fun onFeedUpdateActionReceived(feedUpdateAction: FeedUpdatedAction) {
        // A call from another thread is reposted to the main thread and re-enters this method
        // there; adapter notifications must happen on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ServiceProvider.get<LoggingService>().log(this, "ERROR IM NOT ON UI THREAD")
            post { onFeedUpdateActionReceived(feedUpdateAction) }
            return
        }
        // A position of -1 means there is nothing to update, so the call returns without
        // refreshing the empty state.
        if (feedUpdateAction.position == -1) {
            ServiceProvider.get<LoggingService>().log(this, "Updating feed with position -1 ..., doing nothing")
            return
        }

        ServiceProvider.get<LoggingService>().log(this, "Feed update event with: $feedUpdateAction")
        try {
            // Going by the adapter calls below, 3 is a change, 2 an insert, 1 a removal and 4 a
            // move; any other type sends no notification, but the empty state is still refreshed.
            when (feedUpdateAction.type) {
                3 -> {
                    // With position 5 and count 2, positions 5 and 6 are handled.
                    for (i in feedUpdateAction.position until feedUpdateAction.position + feedUpdateAction.count) {
                        val item = adapter.collection?.getItem(i)
                        if (item is SpencerTemplateCard<*>) {
                            val cardView = lst_feed.findViewHolderForAdapterPosition(i)?.itemView
                            // A template card that is on screen is rebound directly into its
                            // existing view, and every other item is left for the adapter to
                            // rebind.
                            if (cardView != null) {
                                (cardView as SpencerCardView<SpencerTemplateCard<*>>).bind(item, i)
                            } else {
                                adapter.notifyItemChanged(i)
                            }
                        } else {
                            adapter.notifyItemChanged(i)
                        }
                    }
                }
                2 -> {
                    adapter.notifyItemRangeInserted(feedUpdateAction.position, feedUpdateAction.count)
                    if (feedUpdateAction.position == 0)
                        // After an insert at the top, the list is scrolled back to position 0 if
                        // it was already showing the first item, so the new cards stay visible.
                        checkScrollUp()
                }
                1 -> adapter.notifyItemRangeRemoved(feedUpdateAction.position, feedUpdateAction.count)
                // For a move, the count field is used as the target position.
                4 -> adapter.notifyItemMoved(feedUpdateAction.position, feedUpdateAction.count)
            }
        } catch (e: IllegalStateException) {
            // RecyclerView throws IllegalStateException when notified during layout or scrolling;
            // the same action is retried after 10 ms, and again on each further failure.
            ServiceProvider.get<LoggingService>().log(this, "FeedView, defer view")
            // retry the update after a short delay
            handler.postDelayed({
                onFeedUpdateActionReceived(feedUpdateAction)
            }, 10)
        }
        showEmpty(adapter.itemCount == 0)
    }

    private fun checkScrollUp() {
        val layoutmanager = lst_feed.layoutManager as LinearLayoutManager
        if (layoutmanager.findFirstVisibleItemPosition() <= 0) layoutmanager.scrollToPosition(0)
    }

    fun offsetChildrenForSlideAnimation(animationProgress: Float) {
        // Returns early when the animation is at rest and the first child has no offset left to
        // reset.
        if (animationProgress == 0f &&
                lst_feed.layoutManager?.getChildAt(0)?.translationY == 0f) return

        // height / 6 is integer division, so a height of 1200 at progress 0.5 gives 200 × 0.5 =
        // 100 pixels.
        val newOffset = (height / 6) * (animationProgress)
        // Offsets children 0 through 3, bounded by the number of attached children.
        for (i in 0..MathUtils.constrain(3, 0, lst_feed.childCount - 1)) {
            lst_feed.layoutManager?.getChildAt(i)?.translationY = newOffset
        }
    }

    fun scrollToTop(smooth: Boolean) {
        if (smooth) lst_feed.smoothScrollToPosition(0) else lst_feed.scrollToPosition(0)
    }

    fun enableSwipe(enable: Boolean) {
        if (forceDisableSwipe == true) adapter.enableSwipe(false) else adapter.enableSwipe(enable)
    }

    fun itemCount(): Int = adapter.itemCount

    /**
     * Reports the inner list's scroll range instead of the frame's own range.
     */
    public override fun computeVerticalScrollRange(): Int =
            lst_feed.computeVerticalScrollRange()



    fun showEmpty(show: Boolean) {
        empty.visibility = if (show) VISIBLE else GONE
    }

    /**
     * The skeleton and the three placeholder cards are switched together.
     */
    fun showLoading(show: Boolean) {
        if (show)
            skeleton.visibility = VISIBLE
        else
            skeleton.visibility = GONE

        card1.showLoading(show)
        card2.showLoading(show)
        card3.showLoading(show)
    }

    private fun <CardType : DbCard<*>?> notifyNewCardStack(sortedCardsStack: List<CardType?>) {
        // The unchecked cast widens the element type so that the list can be wrapped in a new
        // observable collection.
        adapter.setCollection(ArrayListObservable(sortedCardsStack as List<DbCard<*>?>), true)
    }


}
