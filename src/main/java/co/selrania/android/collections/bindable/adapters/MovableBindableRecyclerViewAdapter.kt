/*
 * Attaches an ItemTouchHelper to the recycler view during construction, so rows can be swiped but
 * never dragged. A swipe runs from the helper's callback to onItemSwiped, then fireItemSwiped,
 * then the SwipeListener, carrying the item found at the row's adapter position. The callback asks
 * the open hooks isSwipeEnabled, getSwipeThreshold and onChildDraw each time, so subclasses decide
 * those, as getLayoutIdForViewType decides the row layout. Rows are bound through whichever
 * bindable interface their view implements.
 */
package co.selrania.android.collections.bindable.adapters

import android.content.Context
import android.graphics.Canvas
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

import co.selrania.android.collections.bindable.view.IBindableListViewItem
import co.selrania.android.collections.bindable.view.IBindableView
import co.selrania.android.collections.collections.observable.IObservableCollection

/**
 * Binds the collection's items to IBindableView / IBindableListViewItem rows of the given
 * recycler view, whose rows can be swiped away left or right.
 */
abstract class MovableBindableRecyclerViewAdapter<T>(
        val context: Context,
        private val defaultLayoutId: Int,
        collection: IObservableCollection<T>?,
        recyclerView: RecyclerView) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Gets the swiped item, its row view, its adapter position and ItemTouchHelper's LEFT or RIGHT
     * direction.
     */
    interface SwipeListener<T> {
        fun onSwiped(card: T, view: View?, position: Int, direction: Int)
    }

    /**
     * Changed only through setCollection; null means zero rows.
     */
    var collection: IObservableCollection<T>? = collection
        private set

    /**
     * Until one is set, swipes still reach onItemSwiped but go no further.
     */
    private var swipeListener: SwipeListener<T>? = null

    /**
     * Drag flags 0 turn moving off; only LEFT and RIGHT swipes are allowed.
     */
    private val touchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean = false

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            // A row on its way out can report NO_POSITION (-1); getOrNull then gives null and the
            // swipe is ignored.
            val position = viewHolder.adapterPosition
            val element = this@MovableBindableRecyclerViewAdapter.collection?.getOrNull(position) ?: return
            onItemSwiped(element, viewHolder.itemView, position, direction)
        }

        override fun isItemViewSwipeEnabled(): Boolean = isSwipeEnabled()

        // Hands the helper's default fraction to the adapter's hook, which returns it unchanged
        // unless overridden.
        override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float =
                this@MovableBindableRecyclerViewAdapter.getSwipeThreshold(super.getSwipeThreshold(viewHolder), viewHolder)

        override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
            this@MovableBindableRecyclerViewAdapter.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        }
    })

    /**
     * touchHelper is declared above, so it is already built when this runs.
     */
    init {
        touchHelper.attachToRecyclerView(recyclerView)
    }

    /**
     * With notifyChanged false the caller has to notify the adapter, or the rows shown go stale.
     */
    open fun setCollection(collection: IObservableCollection<T>?, notifyChanged: Boolean) {
        this.collection = collection
        if (notifyChanged) notifyDataSetChanged()
    }

    fun setSwipeListener(listener: SwipeListener<T>) {
        swipeListener = listener
    }

    open fun getLayoutIdForViewType(viewType: Int): Int = defaultLayoutId

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            ViewHolder(onCreateView(viewType, LayoutInflater.from(context), parent))

    protected open fun onCreateView(viewType: Int, inflater: LayoutInflater, viewGroup: ViewGroup): View =
            inflater.inflate(getLayoutIdForViewType(viewType), viewGroup, false)

    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // An out-of-range position or a null item leaves the row with whatever it showed before.
        val item = collection?.getOrNull(position) ?: return
        // IBindableView is tested first, so a view that implements both gets bind without a
        // position; views implementing neither stay unbound.
        when (val view = holder.itemView) {
            is IBindableView<*> -> (view as IBindableView<T>).bind(item)
            is IBindableListViewItem<*> -> (view as IBindableListViewItem<T>).bind(item, position)
        }
    }

    override fun getItemCount(): Int = collection?.size ?: 0

    /**
     * Called when a row is swiped away; passes it on to the swipe listener.
     */
    open fun onItemSwiped(element: T, v: View, position: Int, direction: Int) {
        fireItemSwiped(element, v, position, direction)
    }

    /**
     * An override of onItemSwiped can call this to still reach the listener.
     */
    fun fireItemSwiped(element: T, v: View, position: Int, direction: Int) {
        swipeListener?.onSwiped(element, v, position, direction)
    }

    /**
     * Draws a row while it is swiped: by default it follows the finger.
     */
    open fun onChildDraw(c: Canvas?, recyclerView: RecyclerView?, viewHolder: RecyclerView.ViewHolder?, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
        if (c != null && recyclerView != null && viewHolder != null) {
            ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(c, recyclerView, viewHolder.itemView, dX, dY, actionState, isCurrentlyActive)
        }
    }

    /**
     * Part of the row's width a swipe must cross; defValue is ItemTouchHelper's default.
     */
    open fun getSwipeThreshold(defValue: Float, viewHolder: RecyclerView.ViewHolder?): Float = defValue

    open fun isSwipeEnabled(): Boolean = true

    private class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
