/*
 * Fills a list in batches of ids fetched through batchFunction, inserting each batch's results at
 * a moving insert position. Pending ids are queued, and each batch takes up to batchSize of them.
 * A loading cell is placed after the new items while ids remain, and binding it while no call is
 * running starts the next batch. On failure the error is logged, and if an error cell was given it
 * replaces the loading cell; clicking it puts a loading cell back so binding retries.
 */
package co.galvania.android.core.data.collection

import android.content.Context

import co.selrania.android.serviceprovider.core.ServiceProvider
import co.selrania.android.serviceprovider.core.logging.LoggingService
import co.galvania.android.core.components.ComponentModel
import co.galvania.android.core.components.IsEnabled
import co.galvania.android.core.components.loading.LoadingListCell

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers

private const val DEFAULT_BATCH_SIZE = 10

/**
 * batchFunction gets the ids of one batch and true when that batch holds all remaining ids.
 */
class LazyCollectionAdapter<T : ComponentModel>(
        context: Context,
        layoutTypes: List<Pair<Int, Class<out Any>>>,
        private val batchFunction: (List<String>, Boolean) -> Single<List<T>>,
        internal val loadingCell: LoadingListCell = LoadingListCell(),
        protected val errorCell: ComponentModel? = null,
        initialCollection: MutableList<T> = mutableListOf(),
        private val batchSize: Int = DEFAULT_BATCH_SIZE,
        batchIds : List<String> = emptyList()
): MultiTypeBindableRecyclerViewAdapter<T>(context, layoutTypes, initialCollection) {

    private val initialCollection = initialCollection
    /**
     * Copied so loaded ids can be removed without changing the caller's list.
     */
    private val batchIds = batchIds.toMutableList()

    /**
     * Position where the next batch is inserted; it advances by each batch's size.
     */
    private var insertIndex = 0
    /**
     * True from subscription until the call ends, so binding the loading cell does not start a
     * second request.
     */
    private var apiCallRunning = false

    override fun getInitialCollection() = initialCollection

    /**
     * Starts loading.
     */
    fun startLoading(insertIndex: Int, ids: List<String>? = null) {
        ids?.let { batchIds.addAll(it) }
        this.insertIndex = insertIndex
        startLoading()
    }

    private fun startLoading() {
        val ids = batchIds.take(batchSize)

        if (ids.isNotEmpty()) {
            // The flag is true for the final batch: with 25 ids and batch size 10 it is false,
            // false, then true (5 == 5). Ids stay queued until success, so a retry requests the
            // same ids.
            loadBatch(batchFunction(ids, ids.size == batchIds.size), ids)
        }
    }

    private fun loadBatch(single : Single<List<T>>, ids : List<String>) {
        single
                .doOnSubscribe { apiCallRunning = true }
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { apiCallRunning = false }
                .subscribe ({ components ->
                    val initialCollection = getInitialCollection()
                    // Taken before removal, so it is the loading cell's own position.
                    val loadingIndex = initialCollection.indexOfFirst { it is LoadingListCell }
                    if (initialCollection.removeAll { it is LoadingListCell }) {
                        notifyItemRemoved(loadingIndex)
                    }

                    // insertIndex must not exceed the list size. With insertIndex 3 and 10
                    // results, items fill rows 3 to 12 and a loading cell goes to 13.
                    initialCollection.addAll(insertIndex, components)
                    batchIds.removeAll(ids)
                    if (batchIds.isNotEmpty()) {
                        //More batches remain, so a loading cell is added after the new items
                        initialCollection.add(insertIndex + components.size, loadingCell as T)
                        // Covers the new items plus the loading cell, e.g. range (3, 11).
                        notifyItemRangeInserted(insertIndex, components.size + 1)
                    } else {
                        notifyItemRangeInserted(insertIndex, components.size)
                    }

                    insertIndex += components.size
                }, { e ->
                    ServiceProvider[LoggingService::class.java].log(this, e)
                    // Without an error cell the failure is only logged.
                    errorCell?.let {
                        //Set error cell, rest keep how it is.
                        val initialCollection = getInitialCollection()
                        it.enabled = IsEnabled.ENABLED_WITH_CLICK
                        // Clicking swaps the error cell for a loading cell at the end, whose
                        // binding restarts loading with the queued ids.
                        it.onClick = { _, _ ->
                            initialCollection.remove(it as T)
                            initialCollection.add(loadingCell as T)
                            notifyDataSetChanged()
                        }

                        initialCollection.add(it as T)

                        //remove loading cell
                        initialCollection.remove(loadingCell as T)
                        notifyDataSetChanged()
                    }
                })
    }

    override fun onBindViewHolder(holder: BindableRecyclerViewAdapter.BindableViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)

        // Fires when the shared loading cell is bound, which is when the end of the loaded rows
        // comes into view.
        if (getItem(holder.adapterPosition) == loadingCell && !apiCallRunning) {
            startLoading()
        }
    }
}
