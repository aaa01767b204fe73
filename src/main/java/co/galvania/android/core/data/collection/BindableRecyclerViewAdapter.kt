/*
 * Binds a list of items to item views that implement IBindableView or IBindableListViewItem, so no
 * item-specific adapter is needed. Views are inflated from the layout returned by
 * getLayoutIdForViewType, which subclasses can override per view type. Each bind wires the row's
 * click and long-click to onClick and onLongClick, which forward to the optional listeners with
 * the holder's current position. The collection can be null: the item count is then zero, but
 * binding throws.
 */
package co.galvania.android.core.data.collection

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import co.selrania.android.collections.bindable.view.IBindableListViewItem
import co.selrania.android.collections.bindable.view.IBindableView

/**
 * Implements all needed methods of adapter to bind our
 * bindable views without needing to write a special
 * adapter everytime.
 */
open class BindableRecyclerViewAdapter<Type> @JvmOverloads constructor(
        context: Context,
        defaultLayoutId: Int,
        collection: List<Type>? = null)
    : RecyclerView.Adapter<BindableRecyclerViewAdapter.BindableViewHolder>() {

    var itemClickListener: ((View, Int) -> Unit)? = null
    var longPressListener: ((View, Int) -> Boolean)? = null

    open var collection: List<Type>? = collection

    /**
     * Renamed on the JVM so it does not clash with the generated setter of itemClickListener,
     * which has the same signature.
     */
    @JvmName("setItemClickListenerFn") fun setItemClickListener(listener: ((View, Int) -> Unit)?) { itemClickListener = listener }
    /**
     * Renamed on the JVM for the same reason as setItemClickListenerFn; the value is stored
     * through the overridable property.
     */
    @JvmName("setCollectionFn") fun setCollection(collection: List<Type>?) { this.collection = collection }
    private val mInflater: LayoutInflater = LayoutInflater.from(context)
    var context: Context = context
    var defaultLayoutId = defaultLayoutId
        /**
         * Only subclasses may change it; later inflations then use the new layout.
         */
        protected set

    /**
     * Layout id of [IBindableView] used in this adapter.
     */
    open fun getLayoutIdForViewType(viewType: Int): Int {
            return defaultLayoutId
        }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): BindableViewHolder {
        val view = onCreateView(viewType, mInflater, viewGroup)
            return BindableViewHolder(view)
    }

    /**
     * Generate view for ViewHolder.
     */
    protected fun onCreateView(viewType: Int, inflater: LayoutInflater, viewGroup: ViewGroup?): View {
        // With no parent and view type 0, a bare View is returned instead of inflating a layout.
        if (viewType == 0 && viewGroup == null) {
            return View(context)
        }

        // The parent is passed only to resolve layout params; attachToRoot is false because
        // RecyclerView attaches the view itself.
        return inflater.inflate(getLayoutIdForViewType(viewType), viewGroup, false)
    }

    /**
     * Returns element of the collection at [position].
     */
    protected fun getItem(position: Int): Type? {
        // Returns null only when there is no collection; the index is not range-checked here.
        return if (collection != null) {
            collection!![position]
        } else {
            null
        }
    }

    override fun onBindViewHolder(holder: BindableViewHolder, position: Int) {
        //set the data in items
        val bindableObject = getItem(position)

        // Listeners are reset on each bind because holders are reused, and adapterPosition is read
        // at click time, so the reported position is current even after moves; the model is the
        // item captured at bind.
        holder.itemView.setOnClickListener { v ->
            bindableObject?.let { onClick(v, it, holder.adapterPosition) }
        }
        // Reports the event as not consumed when the item is null or no long-press listener is
        // set.
        holder.itemView.setOnLongClickListener { v ->
            bindableObject?.let { onLongClick(v, it, holder.adapterPosition) } ?: false
        }

        if (collection == null) {
            throw NullPointerException()
        } else if (!(position >= collection!!.size || bindableObject == null)) {
            if (holder.itemView is IBindableView<*>) {
                @Suppress("UNCHECKED_CAST")
                (holder.itemView as IBindableView<Type>).bind(bindableObject)
            } else if (holder.itemView is IBindableListViewItem<*>) {
                @Suppress("UNCHECKED_CAST")
                (holder.itemView as IBindableListViewItem<Type>).bind(bindableObject, position)
            }
        }
    }

    /**
     * The model is ignored here and is available to overriding subclasses.
     */
    open fun onClick(view: View, model: Any, pos: Int) {
        itemClickListener?.invoke(view, pos)
    }

    /**
     * Returns null when no long-press listener is set.
     */
    open fun onLongClick(view: View, model: Any, pos: Int): Boolean? {
        return longPressListener?.invoke(view, pos)
    }

    override fun getItemCount(): Int {
        return collection?.size ?: 0
    }

    class BindableViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
