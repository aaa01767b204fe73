/*
 * Shows a paged list in a RecyclerView, where each page comes from an RxJava Single that yields a
 * next-page key and a list of items. The constructor sets up a linear layout and loads the first
 * page. After that, binding the trailing loading cell asks nextFunction for the next page using
 * the stored nextUrl. Every result goes through loadPage, which replaces the loading cell with the
 * new items and adds it back while more pages exist. apiCallRunning stops a bound loading cell
 * from starting a second request.
 */
package co.galvania.android.core.data.collection

import android.content.Context
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.components.loading.LoadingListCell
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class LazyLoadingAdapter<T : ComponentModel>(
    context: Context,
    layoutTypes: List<Pair<Int, Class<out Any>>>,
    recyclerView: RecyclerView,
    initialSingle: Single<Pair<String?, List<T>>>,
    private val nextFunction: (String) -> Single<Pair<String?, List<T>>>,
    internal val loadingCell: ComponentModel = LoadingListCell(),
    internal val errorCell: ComponentModel? = null,
    private val initialCollection: MutableList<T> = mutableListOf()
) : MultiTypeBindableRecyclerViewAdapter<T>(context, layoutTypes, initialCollection) {
    @Suppress("UNCHECKED_CAST")
    override fun getInitialCollection() = initialCollection as MutableList<T>

    /**
     * Reads and writes the same mutable list that loadPage edits, and a null value just empties
     * it.
     */
    override var collection: List<T>?
        get() = getInitialCollection()
        set(value) {
            getInitialCollection().clear()
            value?.let { getInitialCollection().addAll(it) }
        }

    /**
     * Disposing first keeps an in-flight page from appending to the emptied list. Clearing nextUrl
     * means a later bound loading cell starts no request.
     */
    fun clearCollection() {
        pageDisposable?.dispose()
        apiCallRunning = false
        collection = null
        nextUrl = null
        notifyDataSetChanged()
    }

    var nextUrl: String? = null
    var apiCallRunning = false
    private var pageDisposable: Disposable? = null
    private fun loadPage(single: Single<Pair<String?, List<T>>>) {
        pageDisposable = single
            .doOnSubscribe { apiCallRunning = true }
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { apiCallRunning = false }
            .subscribe({
                // This is the index of the last row before removal, which is where the loading
                // cell sits when one is present.
                val initialCollectionSize = getInitialCollection().lastIndex

                // The trailing loading cell is replaced by the new page and re-added when another page follows
                if(getInitialCollection().removeAll { it is LoadingListCell })
                    notifyItemRemoved(initialCollectionSize)

                getInitialCollection().addAll(it.second)
                if (it.first.isNullOrBlank()) {
                    // With no next key, only the page is inserted, so no loading cell remains and
                    // paging stops.
                    notifyItemRangeInserted(getInitialCollection().size - it.second.size, it.second.size)
                } else {
                    nextUrl = it.first
                    getInitialCollection().add(loadingCell as T)
                    // Example: with 10 items plus the loading cell and 5 new items, the cell at 10
                    // is removed, the size grows to 15 and then 16, and 6 rows are inserted from
                    // 10.
                    notifyItemRangeInserted(getInitialCollection().size - (it.second.size + 1), it.second.size + 1)
                }
            }, {
                ServiceProvider.get(LoggingService::class.java).log(this, it)

                // Without errorCell, a failure is only logged. With it, the error row replaces the
                // loading cell, and a click swaps the loading cell back, whose binding then
                // retries with the unchanged nextUrl when one is set.
                errorCell?.let { errorCell ->
                    val initialCollection = getInitialCollection()
                    errorCell.apply {
                        this.isEnabled = IsEnabled.ENABLED_WITH_CLICK
                        this.onClick = { _, _ ->
                            initialCollection.remove(errorCell as T)
                            initialCollection.add(loadingCell as T)
                            notifyDataSetChanged()
                        }
                    }
                    initialCollection.add(errorCell as T)
                    initialCollection.remove(loadingCell as T)
                    notifyDataSetChanged()
                }
            })
    }

    init {
        recyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            itemAnimator = DefaultItemAnimator()
        }
        loadPage(initialSingle)
    }

    override fun onBindViewHolder(holder: BindableViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        // Checking the running flag means rebinding the loading cell during an active request does
        // not start another.
        if (getItem(holder.adapterPosition) == loadingCell && !apiCallRunning) {
            nextUrl?.let {
                loadPage(nextFunction.invoke(it))
            }
        }
    }
}
