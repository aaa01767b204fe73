/*
 * Binds a list with a single layout and asks for more data whenever the last row is bound. Callers
 * append the results with addItems.
 */
package co.galvania.android.core.data.collection

import android.content.Context

class PaginatedRecycleViewAdapter<Type> @JvmOverloads constructor(
    context: Context,
    defaultLayoutId: Int,
    collection: MutableList<Type> = mutableListOf(),
    private val nextPageLoad: (() -> Unit)? = null
) : BindableRecyclerViewAdapter<Type>(context, defaultLayoutId, collection) {

    override fun onBindViewHolder(holder: BindableViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // This fires on each bind of the last position, not once per page.
        if(position == itemCount-1){
            nextPageLoad?.invoke()
        }
    }

    fun addItems(items: List<Type>){
        if(items.isEmpty()) return

        // Builds a new list instead of changing the old one in place, and a null collection stays
        // null.
        collection = collection?.plus(items)
        notifyDataSetChanged()
    }
}
