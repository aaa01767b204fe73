/*
 * Shows DbCard items in a swipeable RecyclerView. Each item's type string is mapped by
 * ModuleManager to a layout resource id, which serves both as view type and as the layout to
 * inflate. The SwipeListener registered in init casts the swiped view to CardView and passes it to
 * the CardSwipedListener. While dragging, onChildDraw tilts the card by its horizontal offset, and
 * onBindViewHolder resets tilt, offset and alpha on reused holders.
 */
package com.obravia.android.spencer.core.feed

import android.content.Context
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import co.selrania.android.collections.bindable.adapters.MovableBindableRecyclerViewAdapter
import co.selrania.android.collections.collections.observable.IObservableCollection
import co.galvania.android.core.module.ModuleManager

import com.obravia.android.spencer.core.data.card.view.DbCard

import org.koin.core.KoinComponent

class FeedBindableRecyclerViewAdapter(
        context: Context,
        defaultLayoutId: Int,
        collection: IObservableCollection<DbCard<*>>?,
        recyclerView: RecyclerView) : MovableBindableRecyclerViewAdapter<DbCard<*>>(context, defaultLayoutId, collection, recyclerView), KoinComponent {

    interface CardSwipedListener {
        fun onCardSwiped(v: View, model: DbCard<*>)
    }

    /**
     * Hands the swipe to the base adapter's fireItemSwiped.
     */
    override fun onItemSwiped(element: DbCard<*>, v: View, position: Int, direction: Int) {
        fireItemSwiped(element, v, position, direction)
    }

    override fun onChildDraw(c: Canvas?, recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder?, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        // Rotation in degrees grows with the share of the width swiped: dX 100 on a 1000 px wide
        // item gives 0.1 × 0.03 × 360 = 1.08°, and a full-width swipe gives 10.8°.
        viewHolder!!.itemView.rotation = dX / viewHolder.itemView.measuredWidth * 0.03f * 360
    }

    override fun setCollection(collection: IObservableCollection<DbCard<*>>?, notifyChanged: Boolean) {
        super.setCollection(collection, notifyChanged)
    }

    /**
     * Stays null until setCardSwipedListener is called; swipes are then dropped in fireCardSwiped.
     */
    private var mCardSwipedListener: CardSwipedListener? = null

    private var isSwipeEnabled: Boolean? = null

    /**
     * Swiping starts enabled. Every item root must be a CardView, or the cast in onSwiped throws.
     */
    init {
        isSwipeEnabled = true
        setSwipeListener(object : SwipeListener<DbCard<*>> {
            override fun onSwiped(card: DbCard<*>, view: View?, position: Int, direction: Int) {
                fireCardSwiped(view as CardView, card)
            }

        })
    }

    fun setCardSwipedListener(mCardSwipedListener: CardSwipedListener) {
        this.mCardSwipedListener = mCardSwipedListener
    }

    private val rootScope = getKoin().rootScope
    /**
     * Resolved from the Koin root scope on first use, which is the first getItemViewType call.
     */
    private val moduleManager: ModuleManager by lazy { rootScope.get<ModuleManager>() }

    /**
     * The view type is the layout resource id for the card's type, so cards sharing a layout share
     * recycled holders.
     */
    override fun getItemViewType(position: Int): Int {
        val type = (collection!!.getItem(position) as DbCard<*>).type
        return moduleManager.getLayoutResourceIdForType(type)
    }

    /**
     * View types already are layout ids, so no lookup is needed.
     */
    override fun getLayoutIdForViewType(viewType: Int): Int {
        return viewType
    }

    override fun onCreateView(viewType: Int, inflater: LayoutInflater, viewGroup: ViewGroup): View {
        // 0 is not a valid layout resource id, so a view type of 0 gets an empty View instead of
        // being inflated.
        return if (viewType == 0) {
            View(context)
        } else {
            super.onCreateView(viewType, inflater, viewGroup)
        }
    }


    private fun getTypeForCollection(pos: Int): String {
        return (collection!!.getItem(pos) as DbCard<*>).type
    }

    /**
     * Holders are recycled, so the rotation set in onChildDraw and any swipe offset or alpha left
     * on the view must be undone after the base binding.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        super.onBindViewHolder(viewHolder, position)
        viewHolder.itemView.rotation = 0f
        viewHolder.itemView.translationX = 0f
        viewHolder.itemView.alpha = 1f
    }

    private fun fireCardSwiped(view: CardView, model: DbCard<*>) {
        mCardSwipedListener?.onCardSwiped(view, model)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Stops any running animation so it does not carry over when the view is reused.
        holder.itemView.clearAnimation()
    }

    override fun getSwipeThreshold(defValue: Float, viewHolder: RecyclerView.ViewHolder?): Float {
        // Makes swipes go 1.5 times further before they count: a base value of 0.5 becomes 0.75.
        return (super.getSwipeThreshold(defValue, viewHolder) * 1.5).toFloat()
    }

    override fun isSwipeEnabled(): Boolean {
        return isSwipeEnabled!!
    }

    fun enableSwipe(enabled: Boolean?) {
        isSwipeEnabled = enabled
    }

}
